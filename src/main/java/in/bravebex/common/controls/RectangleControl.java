/*
 * Draws a flat single-colour rectangle with GL ES 2.0. init2 compiles the shader pair, looks up
 * only the MVP, position and tint locations and builds the geometry. draw multiplies view, model
 * and projection matrices and paints a four-vertex triangle strip in the tint colour, with the
 * alpha replaced by the control's effective alpha.
 */
package in.bravebex.common.controls;

import android.opengl.GLES20;
import android.opengl.Matrix;

import in.bravebex.common.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class RectangleControl extends Control {
    private int positionHandle = -1;
    private int tintHandle = -1;
    private int mvpHandle = -1;

    private FloatBuffer vertexBuffer = null;

    /**
     * The alpha slot is overwritten on every draw; setTint changes only the first three entries.
     */
    private float[] tintColor = { 0, 0.3398f, 0.9023f, 1f };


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
                        "    vec3 modelViewVertex = vec3(u_MVMatrix * a_Position);\n" +
                        "    vec3 modelViewNormal = vec3(u_MVMatrix * vec4(a_Normal, 0.0));\n" +
                        "    float distance = length(u_LightPos - modelViewVertex);\n" +
                        "    vec3 lightVector = normalize(u_LightPos - modelViewVertex);\n" +
                        "    float diffuse = max(dot(modelViewNormal, lightVector), 0.5   );\n" +
                        "    diffuse = diffuse * (1.0 / (1.0 + (0.00001 * distance * distance)));\n" +
                        "    v_Color = u_Tint;\n" +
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

    /**
     * Corners run from 0,0 to width,height in the order a triangle strip needs: bottom edge then
     * top edge, which yields two triangles. The buffer is allocated once for these 12 floats (48
     * bytes) and refilled on each rebuild; rewinding to position 0 makes GL read from the first
     * vertex.
     */
    @Override
    public void buildGeometry() {
        final float[] vertices = {
                0, 0, 0,
                width, 0, 0,
                0, height, 0,
                width, height, 0
        };
        if (vertexBuffer == null) {
            final ByteBuffer bbVertices = ByteBuffer.allocateDirect(vertices.length * 4);
            bbVertices.order(ByteOrder.nativeOrder());
            // 4 bytes per float
            vertexBuffer = bbVertices.asFloatBuffer();
        } else {
            vertexBuffer.clear();
        }
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }

    @Override
    public boolean isOpaque() {
        return true;
    }

    @Override
    public void release() {
        super.release();
    }

    public void setTint(final float red, final float green, final float blue) {
        tintColor[0] = red;
        tintColor[1] = green;
        tintColor[2] = blue;
    }

    /**
     * Skips drawing when hidden, when alpha is under 0.01, or when no shader program exists.
     */
    @Override
    public void draw(final float[] viewMatrix, final float[] hmdMatrix, final float[] perspectiveMatrix) {
        if (!visible || alpha < 0.01f || programId == -1) {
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

        tintColor[3] = getEffectiveAlpha();
        GLES20.glUniform4fv(tintHandle, 1, tintColor, 0);
        // Standard alpha blending, so effective alpha below 1 lets the scene show through.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLUtils.checkGlError("drawing rectangle");
    }
}
