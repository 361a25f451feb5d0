/*
 * Draws a textured cube from one atlas texture held in a SharedTexture. init2 compiles a shader
 * that multiplies a tint by the texture colour, picks atlas coordinates for the six faces from
 * mode, and calls buildGeometry to fill the cube vertex buffer. draw uploads the texture, builds
 * the MVP from the view and model matrices, and draws six four-vertex triangle strips. Fade
 * requests are held in targetAlpha and only started once draw sees an uploaded texture, so the
 * cube fades in after its image exists.
 */
package in.bravebex.common.controls;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import in.bravebex.common.components.SharedTexture;
import in.bravebex.common.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SkyboxControl extends Control {
    /**
     * Atlas layouts: MODE_FULL puts the six faces in one row of six equal tiles, MODE_HALF in a
     * grid of three columns by two rows. mode is only read in init2, so it must be set before that
     * call.
     */
    public static int MODE_FULL = 0;
    public static int MODE_HALF = 1;
    private int positionLocation = -1;
    private int tintLocation = -1;
    private int texCoordLocation = -1;
    private int textureLocation = -1;
    private int mvpLocation = -1;
    private FloatBuffer vertexBuffer = null;
    private FloatBuffer texCoordBuffer = null;
    /**
     * Edge length of the cube; buildGeometry puts every vertex at plus or minus size/2 on each
     * axis, so 200 spans -100 to 100.
     */
    private float size = 200;
    private int mode = MODE_HALF;
    private float[] tint = {1.0f, 1.0f, 1.0f, 1.0f};
    private SharedTexture texture = null;
    /**
     * Pending fade target, where -1 means none is pending. It starts at the inherited alpha, so
     * the first draw with an uploaded texture fades to that value.
     */
    private float targetAlpha = alpha;

    /**
     * Tile boundary as a fraction of the atlas width, e.g. ratio(2, 3) is about 0.667.
     */
    private float ratio(int current, int total) {
        return current / (float) total;
    }

    @Override
    public void init2() {
        super.init2();
        String vertexShaderCode = "uniform mat4 u_MVP;\n" +
                "uniform vec4 u_Tint;\n" +
                "attribute vec4 a_Position;\n" +
                "attribute vec2 a_Texture;\n" +
                "varying vec4 v_Color;\n" +
                "varying vec2 texCoord;\n" +
                "void main() {\n" +
                "    v_Color = u_Tint;\n" +
                "    texCoord = a_Texture;\n" +
                "    gl_Position = u_MVP * a_Position;\n" +
                "}";
        String fragmentShaderCode = "precision mediump float;\n" +
                "varying vec4 v_Color;\n" +
                "uniform sampler2D v_Texture;\n" +
                "varying vec2 texCoord;\n" +
                "void main() {\n" +
                "   gl_FragColor = v_Color*texture2D(v_Texture, texCoord);\n" +
                "}";
        initShaders(vertexShaderCode, fragmentShaderCode);
        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_Texture");
        textureLocation = GLES20.glGetAttribLocation(programId, "v_Texture");
        mvpLocation = GLES20.glGetUniformLocation(programId, "u_MVP");
        tintLocation = GLES20.glGetUniformLocation(programId, "u_Tint");

        // small inset so faces do not sample their neighbours in the atlas
        float d = 0.0005f;
        // Each face has four (u, v) pairs that match its four vertices in buildGeometry one for
        // one, in the same face order. In MODE_HALF face 4 spans u from 1/3+0.0005 to 2/3-0.0005
        // and v from 0.5005 to 0.9995. In MODE_FULL the fifth face lists 1-d before 0+d, flipping
        // that tile vertically.
        float[] texCoords = mode == MODE_FULL ? new float[]{
                ratio(0, 6) + d, 0 + d, ratio(1, 6) - d, 0 + d, ratio(0, 6) + d, 1 - d, ratio(1, 6) - d, 1 - d,
                ratio(1, 6) + d, 0 + d, ratio(2, 6) - d, 0 + d, ratio(1, 6) + d, 1 - d, ratio(2, 6) - d, 1 - d,
                ratio(2, 6) + d, 0 + d, ratio(3, 6) - d, 0 + d, ratio(2, 6) + d, 1 - d, ratio(3, 6) - d, 1 - d,
                ratio(3, 6) + d, 0 + d, ratio(4, 6) - d, 0 + d, ratio(3, 6) + d, 1 - d, ratio(4, 6) - d, 1 - d,
                ratio(4, 6) + d, 1 - d, ratio(5, 6) - d, 1 - d, ratio(4, 6) + d, 0 + d, ratio(5, 6) - d, 0 + d,
                ratio(5, 6) + d, 0 + d, ratio(6, 6) - d, 0 + d, ratio(5, 6) + d, 1 - d, ratio(6, 6) - d, 1 - d,
        } : new float[]{
                ratio(0, 3) + d, 0 + d, ratio(1, 3) - d, 0 + d, ratio(0, 3) + d, 0.5f - d, ratio(1, 3) - d, 0.5f - d,//0
                ratio(1, 3) + d, 0 + d, ratio(2, 3) - d, 0 + d, ratio(1, 3) + d, 0.5f - d, ratio(2, 3) - d, 0.5f - d,//1
                ratio(2, 3) + d, 0 + d, ratio(3, 3) - d, 0 + d, ratio(2, 3) + d, 0.5f - d, ratio(3, 3) - d, 0.5f - d,//2
                ratio(0, 3) + d, 0.5f + d, ratio(1, 3) - d, 0.5f + d, ratio(0, 3) + d, 1 - d, ratio(1, 3) - d, 1 - d,//3
                ratio(1, 3) + d, 0.5f + d, ratio(2, 3) - d, 0.5f + d, ratio(1, 3) + d, 1 - d, ratio(2, 3) - d, 1 - d,//4
                ratio(2, 3) + d, 0.5f + d, ratio(3, 3) - d, 0.5f + d, ratio(2, 3) + d, 1 - d, ratio(3, 3) - d, 1 - d,//5
        };

        // Direct buffer in native byte order with 4 bytes per float, because glVertexAttribPointer
        // reads client memory from it. Position is reset to 0 so reading starts at the first pair.
        texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);
        buildGeometry();
        GLUtils.checkGlError("init");
    }

    @Override
    public void buildGeometry() {
        float z = size / 2f;
        float x = size / 2f;
        float y = size / 2f;
        // Front, right, back, left, bottom and top, four vertices each in triangle strip order, so
        // each face becomes two triangles.
        float coords[] = {
                -x, -y, z,
                x, -y, z,
                -x, y, z,
                x, y, z,//front

                x, -y, z,
                x, -y, -z,
                x, y, z,
                x, y, -z,//right

                x, -y, -z,
                -x, -y, -z,
                x, y, -z,
                -x, y, -z,//back

                -x, -y, -z,
                -x, -y, z,
                -x, y, -z,
                -x, y, z,//left

                -x, -y, z,
                x, -y, z,
                -x, -y, -z,
                x, -y, -z,//bottom

                -x, y, z,
                x, y, z,
                -x, y, -z,
                x, y, -z,//top
        };
        // Reused on rebuilds: the array always holds 72 floats (24 vertices of 3), so the first
        // allocation fits every later size.
        if (vertexBuffer == null) {
            vertexBuffer = ByteBuffer.allocateDirect(coords.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
        } else {
            vertexBuffer.clear();
        }
        vertexBuffer.put(coords);
        vertexBuffer.position(0);
    }

    @Override
    public void release() {
        if (texture != null)
            texture.deleteTexture();
    }

    @Override
    public void draw(float[] viewMatrix, float[] projectionMatrix, float[] vpMatrix) {
        // An absent texture gives -1. Any result not above 0 counts as not ready here and forces
        // alpha to 0, so the cube fades in from nothing once the texture arrives.
        int glTexture = texture != null ? texture.uploadTexture() : -1;
        if (glTexture > 0) {
            if (targetAlpha >= 0) {
                Log.d("skybox", "alpha: " + alpha + "   mRequestTargetAlpha: " + targetAlpha);
                // super.animateAlpha is needed because this class's own animateAlpha only records
                // the target.
                super.animateAlpha(targetAlpha);
                targetAlpha = -1;
            }
        } else {
            setAlpha(0);
        }
        if (!visible || getEffectiveAlpha() < 0.01f || programId == -1 || glTexture == -1) {
            return;
        }
        super.draw(viewMatrix, projectionMatrix, vpMatrix);
        GLES20.glUseProgram(programId);
        GLUtils.checkGlError("glUseProgram, mShaderId: " + programId);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLUtils.checkGlError("mPositionParam");

        // A stride of 8 bytes is two floats, the same as tightly packed data.
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 4 * 2, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, vpMatrix, 0, modelViewMatrix, 0);
        // Prepare the cube vertex data
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);

        // The tint's alpha carries the effective alpha into the shader, where it scales the
        // texture colour, and the blend function below fades the cube over what lies behind it.
        tint[3] = getEffectiveAlpha();
        GLES20.glUniform4fv(tintLocation, 1, tint, 0);

        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTexture);
        GLES20.glUniform1i(textureLocation, 0);

        // Face i starts at vertex i*4 in both buffers.
        for (int i = 0; i < 6; i++) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, i * 4, 4);
        }
        // Disable the texture coordinate array
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        GLUtils.checkGlError("drawing image");
    }

    public void setTexture(SharedTexture texture) {
        this.texture = texture;
    }

    @Override
    public void animateAlpha(float targetAlpha) {
        // Only records the target; draw starts the real fade once the texture has uploaded.
        this.targetAlpha = targetAlpha;
        Log.d("skybox", "setTargetAlpha: " + targetAlpha);

    }

    @Override
    public void update(long elapsedMillis) {
        // Animation advances only while visible and with a texture set, so a pending fade does not
        // run ahead of the image.
        if (visible) {
            if (texture != null) {
                super.update(elapsedMillis);
            }
        }
    }

    @Override
    public boolean isOpaque() {
        return true;
    }
}
