/*
 * Draws a progress ring with GL ES 2.0 as a triangle-strip arc around the control's centre,
 * elliptical when width and height differ. setProgress turns a 0..1 fraction into a step count of
 * at most 100, buildGeometry rebuilds the vertices only when that count changes, and draw paints
 * them in ringColor with the control's effective alpha. hitTest treats the control as a circle
 * inscribed in its projected unit square.
 */
package in.bravebex.common.controls;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.google.vrtoolkit.cardboard.sensors.internal.Vector3d;

import in.bravebex.common.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class RingControl extends Control {
    private int positionHandle = -1;
    private int tintHandle = -1;
    private int mvpHandle = -1;

    private FloatBuffer vertexBuffer = null;
    /**
     * Half the band's width: the radii are half the size plus and minus this, so the default band
     * is 0.4 wide.
     */
    private float thickness = 0.2f;
    /**
     * Number of inner and outer vertex pairs; below 2 nothing is drawn.
     */
    private int progressSteps = 0;

    /**
     * The alpha slot is replaced by the effective alpha on every draw.
     */
    private float[] ringColor = { 1f * 0.97f, 0.55f, 0.13f, 1f };


    @Override
    public void init2() {
        super.init2();

        final String vertexShaderText =
                "uniform mat4 u_MVP;\n" +
                        "uniform mat4 u_MVMatrix;\n" +
                        "uniform vec3 u_LightPos;\n" +
                        "uniform vec4 u_Tint;\n" +

                        "attribute vec4 a_Position;\n" +
                        "attribute vec3 a_Normal;\n" +

                        "varying vec4 v_Color;\n" +

                        "void main() {\n" +
                        "    v_Color = vec4(u_Tint.xyz, u_Tint.w);\n" +
                        "    gl_Position = u_MVP * a_Position;\n" +
                        "}";

        final String fragmentShaderText =
                "precision mediump float;\n" +
                        "varying vec4 v_Color;\n" +
                        "void main() {\n" +
                        "   gl_FragColor = v_Color;\n" +
                        "}";
        initShaders(vertexShaderText, fragmentShaderText);

        mvpHandle = GLES20.glGetUniformLocation(programId, "u_MVP");
        positionHandle = GLES20.glGetAttribLocation(programId, "a_Position");
        tintHandle = GLES20.glGetUniformLocation(programId, "u_Tint");

        buildGeometry();
    }

    @Override
    public void buildGeometry() {
        // Clearing the buffer is enough here, because draw returns early below 2 steps.
        if (progressSteps < 2) {
            if (vertexBuffer != null) {
                vertexBuffer.clear();
            }
        } else {
            final int qualityN = progressSteps;
            // step index of a full circle; fewer steps draw a partial arc
            final double quality = 99;
            // Each step adds two vertices of three floats: 50 steps give 300 floats.
            final float[] vertices = new float[2 * qualityN * 3];
            int vertexIndex = 0;
            final float centerX = width / 2;
            final float centerY = height / 2;
            final double radiusInner = width / 2 - thickness;
            final double radiusOuter = width / 2 + thickness;
            final double radiusInnerY = height / 2 - thickness;
            final double radiusOuterY = height / 2 + thickness;
            // The arc starts at angle -π/2 from the centre. Step i lies at i/99 of a full turn, so
            // 100 steps close the ring, while 25 steps end at 24/99 of a turn, about 87 degrees.
            final double offsetAngle = -Math.PI / 2;
            for (int i = 0; i < qualityN; i++) {
                final double angle = i / quality * 2 * Math.PI + offsetAngle;
                final double sin = Math.sin(angle);
                final double cos = Math.cos(angle);
                // Outer then inner vertex for each step, alternating as the strip requires.
                vertices[vertexIndex++] = (float) (cos * radiusOuter) + centerX;
                vertices[vertexIndex++] = (float) (sin * radiusOuterY) + centerY;
                vertices[vertexIndex++] = 0;

                vertices[vertexIndex++] = (float) (cos * radiusInner) + centerX;
                vertices[vertexIndex++] = (float) (sin * radiusInnerY) + centerY;
                vertices[vertexIndex++] = 0;
            }
            // A new buffer is built on every rebuild because the vertex count changes with
            // progress.
            final ByteBuffer bbVertices = ByteBuffer.allocateDirect(vertices.length * 4);
            bbVertices.order(ByteOrder.nativeOrder());
            // 4 bytes per float
            vertexBuffer = bbVertices.asFloatBuffer();
            vertexBuffer.put(vertices);
            vertexBuffer.position(0);
        }
    }

    /**
     * A fraction of 0.5 gives 50 steps and anything above 1 is capped at 100; negative input gives
     * a negative count, which draws nothing. The geometry is rebuilt only when the count changes.
     */
    public void setProgress(final float progress) {
        final int progressSteps = Math.min(100, (int) (progress * 100));
        if (this.progressSteps != progressSteps) {
            this.progressSteps = progressSteps;
            buildGeometry();
        }
    }

    @Override
    public boolean isOpaque() {
        return true;
    }

    @Override
    public void draw(final float[] viewMatrix, final float[] hmdMatrix, final float[] perspectiveMatrix) {
        if (!visible || alpha < 0.01f || programId == -1 || progressSteps < 2) {
            return;
        }
        super.draw(viewMatrix, hmdMatrix, perspectiveMatrix);

        GLES20.glUseProgram(programId);
        GLUtils.checkGlError("glUseProgram");

        GLES20.glEnableVertexAttribArray(positionHandle);
        GLUtils.checkGlError("mPositionParam");

        Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);

        Matrix.multiplyMM(mvpMatrix, 0, perspectiveMatrix, 0, modelViewMatrix, 0);

        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);

        ringColor[3] = getEffectiveAlpha();
        GLES20.glUniform4fv(tintHandle, 1, ringColor, 0);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);

        if (progressSteps > 1) {
            // The vertex count is the float count over 3: 50 steps give 300 / 3 = 100 vertices.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexBuffer.capacity() / 3);
        }
        GLUtils.checkGlError("drawing ring");
    }

    /**
     * True when x,y, in the 0..1 square, lies within 0.5 of its centre: 0.9,0.9 gives 0.16 + 0.16
     * = 0.32, which is outside.
     */
    private static boolean isInsideCircle(final double x, final double y) {
        final double dx = 0.5 - x;
        final double dy = 0.5 - y;
        return (dx * dx + dy * dy) <= 0.25;
    }

    /**
     * The matrix is refreshed first when dirty so the projection uses the current transform; a
     * negative z is treated as a miss.
     */
    @Override
    public boolean hitTest(final float[] rayStart) {
        boolean hit = false;
        if (isTouchable() && visible && rayStart != null) {
            if (dirty) {
                updateMatrix();
            }

            final Vector3d hitPoint = projectToScreen(rayStart);
            if (hitPoint.z >= 0) {
                hit = isInsideCircle(hitPoint.x, hitPoint.y);
            }
        }
        return hit;
    }
}
