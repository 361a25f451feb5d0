/*
 * Draws a width-by-height textured quad that shows two textures split vertically at a movable
 * point: fragments whose texture x is at or above progress sample the first texture, and those
 * below sample the second. Textures come either from two SharedTexture objects, uploaded on each
 * draw, or from two bitmaps that setBitmaps loads into GL textures; when shared textures are set,
 * draw uses them instead. hasTextures records whether usable texture ids exist and gates both
 * update and the bitmap path in draw. release frees whichever textures are held and clears that
 * flag.
 */
package in.bravebex.common.controls;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import in.bravebex.common.components.SharedTexture;
import in.bravebex.common.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class DoubleImageControl extends Control {
    
    private int positionHandle = -1;
    private int tintHandle = -1;
    private int texCoordHandle = -1;
    private int texture1Handle = -1;
    private int texture2Handle = -1;
    private int progressHandle = -1;
    private int mvpHandle = -1;

    /**
     * GL texture ids created by setBitmaps; deleted in release or when setBitmaps runs again.
     */
    private int[] bitmapTextureIds = null;
    /**
     * Two-element array set by setSharedTextures; while non-null, draw uses it instead of
     * bitmapTextureIds.
     */
    private SharedTexture[] sharedTextures = null;
    private FloatBuffer vertexBuffer = null;
    private FloatBuffer texCoordBuffer = null;
    /**
     * RGBA multiplier for both textures; its alpha is replaced by the effective alpha on each full
     * draw.
     */
    private float[] tint = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
    private float progress = 0;
    private boolean hasTextures = false;

    @Override
    public void init() {
        super.init();

        final String vertexShader =
                "uniform mat4 u_MVP;\n" +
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

        // The texture is chosen per fragment from texCoord.x, so progress 0.25 shows the second
        // texture on the left quarter and the first on the rest, both multiplied by the tint.
        final String fragmentShader =
                "precision mediump float;\n" +
                        "varying vec4 v_Color;\n" +
                        "uniform sampler2D u_Texture, u_Texture2;\n" +
                        "uniform float u_Progress;\n" +
                        "varying vec2 texCoord;\n" +


                        "void main() {\n" +
                        "   if(texCoord.x >= u_Progress)\n" +
                        "       gl_FragColor = v_Color*texture2D(u_Texture, texCoord);\n" +
                        "   else\n" +
                        "       gl_FragColor = v_Color*texture2D(u_Texture2, texCoord);\n" +
                        "}";

        initShaders(vertexShader, fragmentShader);

        positionHandle = glGetAttribLocation(programId, "a_Position");
        texCoordHandle = glGetAttribLocation(programId, "a_Texture");
        texture1Handle = glGetUniformLocation(programId, "u_Texture");
        texture2Handle = glGetUniformLocation(programId, "u_Texture2");
        progressHandle = glGetUniformLocation(programId, "u_Progress");
        mvpHandle = glGetUniformLocation(programId, "u_MVP");
        tintHandle = glGetUniformLocation(programId, "u_Tint");

        // Same corner order as the vertices in buildGeometry, so (0, 0) maps to the vertex at the
        // origin and (1, 1) to (width, height).
        float texture[] = {
                // X, Y:
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f
        };

        texCoordBuffer = ByteBuffer.allocateDirect(texture.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(texture);
        texCoordBuffer.position(0);

        buildGeometry();
        GLUtils.checkGlError("init");
    }

    @Override
    public void buildGeometry() {
        // Four corners in triangle-strip order, giving two triangles that cover the rectangle.
        final float[] vertices = new float[] {
            0f, 0f, 0f,
            width, 0f, 0f,
            0f, height, 0f,
            width, height, 0f
        };

        // Always 12 floats, so the buffer made on the first build is large enough for later
        // rebuilds.
        if (vertexBuffer == null) {
            vertexBuffer = ByteBuffer
                    .allocateDirect(vertices.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        } else {
            vertexBuffer.clear();
        }

        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }

    @Override
    public boolean isOpaque()
    {
        return true;
    }

    @Override
    public void release() {
        // Shared textures are deleted through their own deleteTexture, bitmap textures directly
        // through GL.
        if (sharedTextures != null) {
            for (SharedTexture sharedTexture : sharedTextures) {
                sharedTexture.deleteTexture();
            }
            sharedTextures = null;
        }

        if (bitmapTextureIds != null) {
			glDeleteTextures(bitmapTextureIds.length, bitmapTextureIds, 0);
		}
        bitmapTextureIds = null;
        // With the flag cleared, update stops forwarding to the base class until new textures are
        // set.
        hasTextures = false;

        super.release();
    }

    @Override
    public void draw(final float[] viewMatrix, final float[] rectangleMatrix, final float[] projectionMatrix)
    {
        // Texture ids are resolved before the visibility check, so shared textures are uploaded
        // and hasTextures refreshed even on frames that draw nothing.
        int texture1Id;
        int texture2Id;
        if(sharedTextures != null) {
            texture1Id = sharedTextures[0].uploadTexture();
            texture2Id = sharedTextures[1].uploadTexture();
            // Only the first upload result sets the flag; the second id is caught by the -1 check
            // below.
            hasTextures = (texture1Id != -1);
        } else if(hasTextures) {
            texture1Id = bitmapTextureIds[0];
            texture2Id = bitmapTextureIds[1];
        } else {
            // No texture source yet: -1 makes the check below skip drawing.
            texture1Id = texture2Id = -1;
        }

        if (!visible || (getEffectiveAlpha() < 0.01f) || (programId == -1) || (texture2Id == -1) || (texture1Id == -1)) {
            return;
        }

        super.draw(viewMatrix, rectangleMatrix, projectionMatrix);

        // Add program to OpenGL environment
        glUseProgram(programId);
        GLUtils.checkGlError("glUseProgram, mShaderId: " + programId);

        // Enable a handle to the triangle vertices
        glEnableVertexAttribArray(positionHandle);
        GLUtils.checkGlError("mPositionParam");

        // Stride of 8 bytes is one pair of floats per vertex.
        glVertexAttribPointer(texCoordHandle, 2, GL_FLOAT, false, 2*4, texCoordBuffer);
        glEnableVertexAttribArray(texCoordHandle);

        // Calculate the projection and view transformation
        Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);

        // Prepare the rectangle coordinate data
        glVertexAttribPointer(positionHandle, 3, GL_FLOAT, false, 0, vertexBuffer);

        // Set the ModelViewProjection matrix in the shader.
        glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);

        tint[3] = getEffectiveAlpha();
        glUniform4fv(tintHandle, 1, tint, 0);
        glUniform1f(progressHandle, progress);

        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glEnable(GL_BLEND);

        // First texture on unit 0 and second on unit 1, matching the sampler values set right
        // after each bind.
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, texture1Id);
        glUniform1i(texture1Handle, 0);

        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, texture2Id);
        glUniform1i(texture2Handle, 1);

        // Draw the rectangle.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);

        glDisableVertexAttribArray(texCoordHandle);

        GLUtils.checkGlError("drawing image");
    }

    @Override
    public void update(final long currentTime) {
        // Updates wait until textures exist; with shared textures that is after a draw whose first
        // upload succeeded.
        if(!visible)
            return;

        if(hasTextures)
           super.update(currentTime);
    }

    public void setSharedTextures(final SharedTexture texture1, final SharedTexture texture2) {
        // Nothing is uploaded here; draw uploads both textures each frame.
        sharedTextures = new SharedTexture[2];
        sharedTextures[0] = texture1;
        sharedTextures[1] = texture2;
    }

    /**
     * Issues GL calls, so it needs the GL context current on the calling thread.
     */
    public void setBitmaps(final Bitmap bitmap1, final Bitmap bitmap2) {
        if(bitmapTextureIds != null) {
            //remove the old textures
            glDeleteTextures(bitmapTextureIds.length, bitmapTextureIds, 0);
            bitmapTextureIds = null;
        }
        bitmapTextureIds = new int[2];
        // A null or recycled bitmap leaves its slot at 0, the default int value, and hasTextures
        // is still set below.
        if(bitmap1 != null && !bitmap1.isRecycled()) {
            bitmapTextureIds[0] = GLUtils.loadTexture(bitmap1);
        }
        if(bitmap2 != null && !bitmap2.isRecycled()) {
            bitmapTextureIds[1] = GLUtils.loadTexture(bitmap2);
        }

        hasTextures = true;
    }

    public float getProgress() { return progress; }
    /**
     * Example: 0 shows only the first texture since every x is at least 0; 1 shows the second
     * everywhere except where x is exactly 1.
     */
    public void setProgress(final float progress) { this.progress = progress; }
}
