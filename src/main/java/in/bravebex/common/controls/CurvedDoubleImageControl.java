/*
 * Draws a textured band bent into a circular arc around the vertical axis and splits it between
 * two textures at a progress value. Where the texture x is below progress it samples the second
 * texture; elsewhere it samples the first. init2 compiles the shaders, looks up their locations
 * and builds the texture and vertex buffers. setTextures must supply textures before draw or
 * update do anything, and release undoes that. The same arc serves draw, hit testing in
 * projectToScreen, and pointOnCurve and angleAt, which express positions along it as fractions.
 */
package in.bravebex.common.controls;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.google.vrtoolkit.cardboard.sensors.internal.Vector3d;

import in.bravebex.common.framework.GeometryHelpers;
import in.bravebex.common.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CurvedDoubleImageControl extends Control {

    /**
     * GL attribute and uniform locations, -1 until init2 looks them up.
     */
    private int positionAttrib = -1, tintUniform = -1, textureAttrib = -1, texture1Uniform = -1, texture2Uniform = -1, progressUniform = -1, mvpUniform = -1;
    private int[] textures = null;
    private FloatBuffer vertexBuffer = null;
    private FloatBuffer textureBuffer = null;

    /**
     * Reused and returned by every projectToScreen call, so a caller holding it sees the next
     * call's result.
     */
    private Vector3d hitPoint = new Vector3d();

    private float[] tint = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Split point in texture x, sent as u_Progress; 0 shows only the first texture and values
     * above 1 show only the second.
     */
    private float progress = 0;

    private boolean loaded = false;

    /**
     * Arc span in radians; this, radius and segments take effect at the next buildGeometry, which
     * init2 runs.
     */
    private double arcAngle = Math.PI;
    private float radius = 10.0f;
    /**
     * Fraction of arcAngle that shifts where the arc starts, taken from the pivot x.
     */
    private double rotationOffset = 0;
    private int segments = 20;
    private float[] vertices = null;

    @Override
    public void init2() {
        super.init2();

        final String vertexShader =
                "uniform mat4 u_MVP;\n"
                        + "uniform vec4 u_Tint;\n"
                        + "attribute vec4 a_Position;\n"
                        + "attribute vec2 a_Texture;\n"
                        + "varying vec4 v_Color;\n"
                        + "varying vec2 texCoord;\n"
                        + "void main() {\n"
                        + "    v_Color = u_Tint;\n"
                        + "    texCoord = a_Texture;\n"
                        + "    gl_Position = u_MVP * a_Position;\n"
                        + "}";

        // Fragments with texture x at or past u_Progress use u_Texture and the ones before it use
        // u_Texture2, both multiplied by the tint.
        final String fragmentShader =
                "precision mediump float;\n"
                        + "varying vec4 v_Color;\n"
                        + "uniform sampler2D u_Texture, u_Texture2;\n"
                        + "uniform float u_Progress;\n"
                        + "varying vec2 texCoord;\n"
                        + "void main() {\n"
                        + "   if(texCoord.x >= u_Progress)\n"
                        + "       gl_FragColor = v_Color*texture2D(u_Texture, texCoord);\n"
                        + "   else\n"
                        + "       gl_FragColor = v_Color*texture2D(u_Texture2, texCoord);\n"
                        + "}";

        initShaders(vertexShader, fragmentShader);

        positionAttrib = GLES20.glGetAttribLocation(programId, "a_Position");
        textureAttrib = GLES20.glGetAttribLocation(programId, "a_Texture");

        texture1Uniform = GLES20.glGetUniformLocation(programId, "u_Texture");
        texture2Uniform = GLES20.glGetUniformLocation(programId, "u_Texture2");
        progressUniform = GLES20.glGetUniformLocation(programId, "u_Progress");
        mvpUniform = GLES20.glGetUniformLocation(programId, "u_MVP");
        tintUniform = GLES20.glGetUniformLocation(programId, "u_Tint");
        buildTextureBuffer();

        buildGeometry();

        GLUtils.checkGlError("init");
    }

    /**
     * Builds one (u, 0), (u, 1) pair per segment with u = i / (segments - 1), matching
     * buildGeometry's bottom/top vertex order. With 20 segments u steps by 1/19 and ends at
     * exactly 1. At least two segments are needed.
     */
    private void buildTextureBuffer() {
        float[] squareTexture =  new float[segments*4];
        for(int i = 0; i < segments; ++i) {
            squareTexture[i*4+0] =
                    squareTexture[i*4+2] = (float)(i)/(float)(segments-1.0);
            squareTexture[i*4+1] = 0;
            squareTexture[i*4+3] = 1;
        }

        // Direct buffer in native order at 4 bytes per float, as glVertexAttribPointer needs; the
        // position is reset to 0 so GL reads from the start.
        textureBuffer = ByteBuffer
                .allocateDirect(squareTexture.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(squareTexture);
        textureBuffer.position(0);
    }

    /**
     * The horizontal pivot becomes a rotation of the arc instead of a shift: x is stored as
     * rotationOffset and the base class receives 0.
     */
    @Override
    public void setPivot(float x, float y) {
        super.setPivot(0, y);
        rotationOffset = x;
    }

    @Override
    public void buildGeometry() {
        vertices = new float[segments*6];
        float r = radius;
        double angle = Math.PI / 2 + arcAngle * rotationOffset;
        double step = (arcAngle / (segments-1.0));

        for(int i = 0; i < segments; ++i) {
            vertices[i*6] =
                    vertices[i*6+3] = (float) (Math.cos(angle)*r);
            vertices[i*6+1] = 0.f;
            vertices[i*6+2] =
                    vertices[i*6+5] = (float) (Math.sin(angle)*r);
            vertices[i*6+4] = height;
            angle -= step;
        }

        // Allocated on the first call and refilled on later ones; the size stays right because
        // segments is never reassigned.
        if (vertexBuffer == null)
            vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        else
            vertexBuffer.clear();

        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }

    /**
     * Deletes the GL textures and clears loaded, so draw and update skip until setTextures runs
     * again.
     */
    @Override
    public void release() {
        if (textures != null)
            GLES20.glDeleteTextures(textures.length, textures, 0);
        textures = null;
        loaded = false;

        super.release();
    }

    @Override
    public void draw(float[] modelView, float[] perspective, float[] view) {
        // Skipped when not loaded, hidden, nearly transparent or without a compiled program.
        if (!loaded || !visible || getEffectiveAlpha() < 0.01f || programId == -1)
            return;

        super.draw(modelView, perspective, view);

        GLES20.glUseProgram(programId);
        GLUtils.checkGlError("glUseProgram, mShaderId: " + programId);

        GLES20.glEnableVertexAttribArray(positionAttrib);
        GLUtils.checkGlError("mPositionParam");

        // Texture coordinates are two floats per vertex with an 8-byte stride; positions are three
        // tightly packed floats.
        GLES20.glVertexAttribPointer(textureAttrib, 2, GLES20.GL_FLOAT, false, 2 * 4, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureAttrib);

        // The result is mvp = view × modelView × modelMatrix; in this method the perspective
        // argument goes only to the base draw.
        Matrix.multiplyMM(modelViewMatrix, 0, modelView, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, view, 0, modelViewMatrix, 0);

        GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glUniformMatrix4fv(mvpUniform, 1, false, mvpMatrix, 0);

        // Alpha follows the control's effective alpha each frame while RGB stays white.
        tint[3] = getEffectiveAlpha();
        GLES20.glUniform4fv(tintUniform, 1, tint, 0);

        GLES20.glUniform1f(progressUniform, progress);

        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);

        // The first texture goes to unit 0 and the second to unit 1, matching the two sampler
        // uniforms.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glUniform1i(texture1Uniform, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
        GLES20.glUniform1i(texture2Uniform, 1);

        // The strip uses two vertices per segment, which is 40 for the default 20 segments.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, segments*2);
        GLES20.glDisableVertexAttribArray(textureAttrib);
        GLUtils.checkGlError("drawing image");

    }

    @Override
    public void update(long time) {
        if (!visible || !loaded)
            return;

        super.update(time);
    }

    /**
     * Replaces both textures. A null or recycled bitmap leaves its slot at 0, yet loaded is still
     * set. The bitmaps are uploaded here, so callers may recycle them afterwards, as
     * CurvedProgressControl does.
     */
    public void setTextures(Bitmap bitmap1, Bitmap bitmap2) {
        if (textures != null) {
            GLES20.glDeleteTextures(textures.length, textures, 0);
            textures = null;
        }
        textures = new int[2];

        if (bitmap1 != null && !bitmap1.isRecycled())
            textures[0] = GLUtils.loadTexture(bitmap1);
        if (bitmap2 != null && !bitmap2.isRecycled())
            textures[1] = GLUtils.loadTexture(bitmap2);
        loaded = true;
    }

    @Override
    public boolean isOpaque() {
        return true;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setArcAngle(double angle) {
        arcAngle = angle;
    }

    /**
     * Each of the segments-1 quads is given by bottom vertex i, bottom vertex i+1 and top vertex
     * i. The quad is moved into view space with view × modelMatrix and tested with
     * GeometryHelpers.intersectQuad along zAxis from origin. hitPoint.z stays -1 on a miss.
     */
    @Override
    public Vector3d projectToScreen(float[] view) {
        hitPoint.set(0,0,-1);
        Vector3d p1 = new Vector3d(),
                p2 = new Vector3d(),
                p3 = new Vector3d();
        Matrix.multiplyMM(modelViewMatrix, 0, view, 0, modelMatrix, 0);

        for(int i = 0; i < segments-1; ++i) {
            float[] v1 = new float[]{
                    vertices[i*6], vertices[i*6+1], vertices[i*6+2], 1.0f
            };
            float[] v2 = new float[]{
                    vertices[(i+1)*6], vertices[(i+1)*6+1], vertices[(i+1)*6+2], 1.0f
            };
            float[] v3 = new float[]{
                    vertices[i*6+3], vertices[i*6+4], vertices[i*6+5], 1.0f
            };
            Matrix.multiplyMV(transformedOrigin, 0, modelViewMatrix, 0, v1, 0);
            Matrix.multiplyMV(transformedX, 0, modelViewMatrix, 0, v2, 0);
            Matrix.multiplyMV(transformedY, 0, modelViewMatrix, 0, v3, 0);
            p1.set(transformedOrigin[0], transformedOrigin[1], transformedOrigin[2]);
            p2.set(transformedX[0], transformedX[1], transformedX[2]);
            p3.set(transformedY[0], transformedY[1], transformedY[2]);
            GeometryHelpers.intersectQuad(hitPoint, zAxis, origin, p1, p2, p3);
            if (hitPoint.z != -1) {
                // On the first hit, x is turned into a fraction of the whole arc: a local x of 0.5
                // in quad 9 of 19 gives (9 + 0.5) / 19 = 0.5.
                hitPoint.x = (double)i/(double)(segments-1) + hitPoint.x/(double)(segments-1);
                break;
            }
        }

        return hitPoint;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * Returns the point at the angle buildGeometry uses for that fraction, but at a radius the
     * caller chooses. With offset 0.5, position 0.5 gives (0, 0, radius).
     */
    public Vector3d pointOnCurve(double position, double radius) {
        double angle = Math.PI / 2 + arcAngle * rotationOffset;
        return new Vector3d(
                Math.cos(angle - arcAngle * position) * radius,
                0,
                Math.sin(angle - arcAngle * position) * radius
        );
    }

    /**
     * Returns the curve angle at position minus π/2, which is 0 at the arc's centre when
     * rotationOffset is 0.5. CurvedProgressControl turns its indicator by the negative of this.
     */
    public double angleAt(double position) {
        return arcAngle * rotationOffset - arcAngle * position;
    }
}
