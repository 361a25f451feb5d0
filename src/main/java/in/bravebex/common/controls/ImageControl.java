/*
 * Draws a width by height textured rectangle with OpenGL ES 2.0, varying only in alpha, which
 * follows the control's effective alpha. The texture comes from a SharedTexture when one is set;
 * otherwise from setBitmap, or from an ImageProvider read on a background thread that leaves its
 * bitmap in pendingBitmap for draw to upload on the GL thread. init2 starts loading and builds the
 * shader program and buffers, and draw shows nothing until a texture exists. release deletes both
 * the shared texture and this control's own.
 */
package in.bravebex.common.controls;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import in.bravebex.common.components.SharedTexture;
import in.bravebex.common.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ImageControl extends Control {
	private int positionLocation = -1;
	private int tintLocation = -1;
	private int texCoordLocation = -1;
	private int samplerLocation = -1;
	private int mvpLocation = -1;

	/**
	 * -1 while this control holds no texture of its own.
	 */
	private int textureId = -1;
    private SharedTexture sharedTexture = null;

	private FloatBuffer vertexBuffer = null;
	private FloatBuffer texCoordBuffer = null;
	private float[] tint = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };

    ImageProvider imageProvider = null;
    /**
     * Written by the loader thread and taken by draw; volatile so draw sees it without taking the
     * lock.
     */
    volatile Bitmap pendingBitmap = null;
    /**
     * False while waiting for a bitmap; update and draw hold off until it is true.
     */
    private volatile boolean textureReady = false;
    /**
     * Guarded by this object's lock; stops a second loader thread from starting while one runs.
     */
    boolean loading = false;

	public ImageControl() { }

    /**
     * The provider is captured before the thread starts; after a successful load imageProvider is
     * cleared, so later calls do nothing until a new provider is set.
     */
    protected synchronized void startLoading() {
        if (imageProvider == null || loading)
            return;

        loading = true;
        final ImageProvider provider = imageProvider;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = provider.getBitmap();
                    synchronized (ImageControl.this) {
                        // A result from a provider that has since been replaced is dropped.
                        if (imageProvider == provider) {
                            pendingBitmap = bitmap;
                            imageProvider = null;
                        }
                        loading = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

	@Override
	public void init2() {
		super.init2();

        startLoading();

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

		final String fragmentShader =
			"precision mediump float;\n"
			+ "varying vec4 v_Color;\n"
			+ "uniform sampler2D v_Texture;\n"
			+ "varying vec2 texCoord;\n"
			+ "void main() {\n"
			+ "   gl_FragColor = v_Color*texture2D(v_Texture, texCoord);\n"
			+ "}";

		initShaders(
			vertexShader,
			fragmentShader
		);

		// Shader program
		positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_Texture");
		samplerLocation = GLES20.glGetAttribLocation(programId, "v_Texture");
		mvpLocation = GLES20.glGetUniformLocation(programId, "u_MVP");
		tintLocation = GLES20.glGetUniformLocation(programId, "u_Tint");

		// Corners in the same order as the vertices in buildGeometry, so (0,0) maps to the origin
		// corner and (1,1) to (width, height).
		float texture[] = {
			0, 0,
			1, 0,
			0, 1,
			1, 1
		};

        // 8 floats at 4 bytes each, in a native-order direct buffer for GL to read.
        texCoordBuffer =
            ByteBuffer.allocateDirect(texture.length*4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        texCoordBuffer.put(texture);
        texCoordBuffer.position(0);

        buildGeometry();
		GLUtils.checkGlError("init");
	}

	/**
	 * Four corners in triangle-strip order, giving two triangles that cover the rectangle; the
	 * 12-float buffer is made once and refilled on later calls, e.g. after a resize.
	 */
	@Override
	public void buildGeometry() {
		float[] vertices = {
            0, 0, 0,
            width, 0, 0,
            0, height, 0,
            width, height, 0
        };

		if (vertexBuffer == null) {
			vertexBuffer =
				ByteBuffer.allocateDirect(vertices.length*4)
					.order(ByteOrder.nativeOrder())
					.asFloatBuffer();
		} else {
			vertexBuffer.clear();
		}

		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
	}

	@Override
	public void release() {
        if (sharedTexture != null) {
            sharedTexture.deleteTexture();
        }
        if (textureId >= 0) {
            GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
        }

		super.release();
	}

	@Override
	public void draw(float[] cameraMatrix, float[] viewMatrix, float[] projectionMatrix) {
        int currentTexture = textureId;

        // The shared texture is asked for its id every frame; -1 means not uploaded yet, and
        // drawing is skipped.
        if (sharedTexture != null) {
            currentTexture = sharedTexture.uploadTexture();
            textureReady = currentTexture != -1;
        } else if (!textureReady) {
            // Nothing loaded yet: request a load and skip this frame.
            if (pendingBitmap == null) {
                startLoading();
                return;
            } else {
                try {
                    // Uploaded here because draw makes GL calls and so runs with the GL context;
                    // the bitmap is recycled afterwards.
                    setBitmap(pendingBitmap);
                    pendingBitmap.recycle();
                    pendingBitmap = null;
                } catch (Exception e) {
                    e.printStackTrace();

                    Log.e("SphereImageCOntrol", e.toString());
                }

                currentTexture = textureId;
            }
        }

        // Skips drawing when hidden, nearly transparent (alpha under 0.01), without a shader
        // program or without a texture.
        if (!visible
            || getEffectiveAlpha() < 0.01f
            || programId == -1
            || currentTexture == -1
         ) {
           return;
        }

		super.draw(cameraMatrix, viewMatrix, projectionMatrix);

		GLES20.glUseProgram(programId);
		GLUtils.checkGlError("glUseProgram, mShaderId: " + programId);

		// Set the positionBuffer for the object
		GLES20.glEnableVertexAttribArray(positionLocation);
		GLUtils.checkGlError("mPositionParam");
		// Stride 8 is two floats per texture coordinate; the position stride 0 means packed
		// three-float vertices.
		GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false,
				8, texCoordBuffer);
		GLES20.glEnableVertexAttribArray(texCoordLocation);

		Matrix.multiplyMM(modelViewMatrix, 0, cameraMatrix, 0, modelMatrix, 0);

		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);

		GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false,
				0, vertexBuffer);

		// Apply the projection and view transformation
		GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);

        // Only alpha varies; RGB stays 1, so texture colours pass through unchanged.
        tint[3] = getEffectiveAlpha();
		GLES20.glUniform4fv(tintLocation, 1, tint, 0);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable(GLES20.GL_BLEND);

		// Set the active texture unit to texture unit 0.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		// Bind the texture to this unit.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, currentTexture);

		// Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
		GLES20.glUniform1i(samplerLocation, 0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		GLES20.glDisableVertexAttribArray(texCoordLocation);

		GLUtils.checkGlError("drawing image");
	}

	/**
	 * Skips the base update while hidden or still waiting for a texture.
	 */
	@Override
	public void update(long elapsedTime) {
        if (!visible || !textureReady) {
            return;
        }

		super.update(elapsedTime);
	}

	/**
	 * Must run with the GL context current, since it deletes and creates textures; the old texture
	 * goes first, and a null or recycled bitmap leaves none.
	 */
	public void setBitmap(Bitmap bitmap) {
        if (textureId != -1) {
            int[] texture = new int[1];
            texture[0] = textureId;

            GLES20.glDeleteTextures(1, texture, 0);

            textureId = -1;
        }

		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}

		textureId = GLUtils.loadTexture(bitmap);
        textureReady = true;
	}

    public void setSharedTexture(SharedTexture sharedTexture) {
        this.sharedTexture = sharedTexture;
    }

	@Override
	public boolean isOpaque() {
		return true;
	}

    /**
     * Marks the texture not ready, so draw shows nothing and starts loading from this provider on
     * its next frame; a load still running for an older provider has its result dropped, and the
     * new load starts once it ends.
     */
    public synchronized void setImageProvider(ImageProvider imageProvider) {
        textureReady = false;
        this.imageProvider = imageProvider;
    }
}
