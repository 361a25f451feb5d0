/*
 * Draws a width×height textured rectangle, tinted by an RGB tint and by the effective alpha, with
 * an optional second texture shown while hovered. An ImageProvider is fetched on a background
 * thread into bitmap. The next draw, on the GL thread, uploads it through setTextures and recycles
 * it, and draws nothing until then. Focus changes set hovered and a target scale; update then
 * moves scale toward that target at animationSpeed units per second and marks the matrix dirty.
 */
package in.bravebex.common.controls;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import in.bravebex.common.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ButtonControl extends Control {
    private int tintLocation;
    private int positionLocation;
    private int texCoordLocation;
    private int textureLocation;
    private int mvpLocation;

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private int[] textures;
    /**
     * Only the RGB slots come from setTint; draw overwrites slot 3 with the effective alpha every
     * frame.
     */
    private float[] tint = new float[] {1, 1, 1, 1};
    private boolean hovered;
    /**
     * The scale that update moves toward: hoverScale while focused, normalScale otherwise.
     */
    private float targetScale;
    /**
     * Scale units per second, so 1.4 covers the step from 1 to 1.4 in about 0.29 s.
     */
    private float animationSpeed;
    private float hoverScale;
    private float normalScale;

    public ButtonControl() {
        super();
        tintLocation = -1;
        positionLocation = -1;
        texCoordLocation = -1;
        textureLocation = -1;
        mvpLocation = -1;
        textures = null;
        hovered = false;
        targetScale = 1;
        animationSpeed = 1.4f;
        hoverScale = 1.4f;
        normalScale = 1f;
        vertexBuffer = null;
        texCoordBuffer = null;

    }
    /**
     * Set by setImageProvider and nulled once its image has been fetched, so a null provider means
     * there is nothing left to load.
     */
    ImageProvider imageProvider = null;
    /**
     * Fetches the image on a background thread. loadingImage stops a second thread from starting
     * while one runs, and the provider is cleared after a successful fetch so later draws don't
     * fetch again. If getImage throws, loadingImage is cleared so a later draw can start another load.
     */
    protected synchronized void loadImageAsync() {
        if (imageProvider == null || loadingImage)
            return;
        loadingImage = true;
        final ImageProvider provider = imageProvider;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap image = provider.getImage();
                    synchronized (ButtonControl.this) {
                        // A result from a provider that has since been replaced is dropped.
                        if (imageProvider == provider) {
                            bitmap = image;
                            imageProvider = null;
                        }
                        loadingImage = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingImage = false;
                }
            }
        }).start();
    }
    /**
     * Fetched image waiting for upload. draw turns it into texture 0, then recycles it and sets it
     * back to null.
     */
    Bitmap bitmap = null;
    /**
     * True once texture 0 holds an image. setImageProvider clears it, which makes draw fetch and
     * upload again; update only animates scale while it is true.
     */
    private boolean imageLoaded = false;
    @Override
    public void init2() {
        super.init2();

        // Fetching starts here so it can run while the shaders compile. A later draw retries if no
        // provider was set yet.
        loadImageAsync();

        final String vertexShader = "uniform mat4 u_MVP;\n"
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

        final String fragmentShader = "precision mediump float;\n"
                + "varying vec4 v_Color;\n"
                + "uniform sampler2D v_Texture;\n"
                + "varying vec2 texCoord;\n"
                + "void main() {\n"
                + "   gl_FragColor = v_Color*texture2D(v_Texture, texCoord);\n"
                + "}";

        initShaders(vertexShader, fragmentShader);

        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_Texture");
        textureLocation = GLES20.glGetAttribLocation(programId, "v_Texture");
        mvpLocation = GLES20.glGetUniformLocation(programId, "u_MVP");
        tintLocation = GLES20.glGetUniformLocation(programId, "u_Tint");

        // 4 vertices × 2 floats × 4 bytes = 32 bytes. The UV order (0,0),(1,0),(0,1),(1,1) follows
        // the corner order in buildGeometry.
        texCoordBuffer = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f});
        ((Buffer) texCoordBuffer).position(0);

        buildGeometry();

        GLUtils.checkGlError("init");
    }

    @Override
    public void buildGeometry() {
        // Corners run origin, right, top, top-right, which a triangle strip joins into two
        // triangles covering the box. The pivot offset is applied later in modelMatrix, not here.
        float vertices[] = new float[] {
                 0.0f,   0.0f, 0f,
                width,  0.0f, 0f,
                 0.0f, height, 0f,
                width, height, 0f
        };

        // The buffer is allocated once for 12 floats and refilled on resize; clear resets position
        // and limit so put starts at zero.
        if (vertexBuffer == null)
            vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        else
            ((Buffer) vertexBuffer).clear();
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);
    }

    @Override
    public  void release() {
        // Frees this control's textures before super.release deletes the shader program.
        if (textures != null)
            GLES20.glDeleteTextures(textures.length, textures, 0);
        super.release();

    }

    public void setTint(float r, float g, float b) {
        tint[0] = r;
        tint[1] = g;
        tint[2] = b;
    }

    @Override
    public void draw(float[] view, float[] headView, float[] perspective) {
        // Until texture 0 exists, each draw either starts a fetch and skips the frame, or uploads
        // the fetched bitmap. loadImageAsync returns at once while a load is running or when no
        // provider is set.
        if (!imageLoaded) {
            if (bitmap == null) {
                loadImageAsync();
                return;
            }
            try {
                // A null second bitmap gives a one-entry texture array. GL keeps its own copy, so
                // the bitmap is recycled right after upload.
                setTextures(bitmap, null);
                bitmap.recycle();
                bitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("SphereImageCOntrol", e.toString());
            }
        }
        // Upload happens before this check, so a hidden or faded button still gets its texture
        // ready.
        if (!visible || getEffectiveAlpha() < 0.01f || programId == -1)
            return;

        super.draw(view, headView, perspective);

        // Set the active texture program
        GLES20.glUseProgram(programId);
        GLUtils.checkGlError("glUseProgram, mShaderId: " + programId);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLUtils.checkGlError("mPositionParam");

        // Stride 2 * 4 = 8 bytes, one (u, v) pair per vertex.
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // Build the ModelView and ModelViewProjection matrices
        // for calculating object position.
        Matrix.multiplyMM(modelViewMatrix, 0, view, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, perspective, 0, modelViewMatrix, 0);

        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        tint[3] = getEffectiveAlpha();
        GLES20.glUniform4fv(tintLocation, 1, tint, 0);

        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Index 1 is chosen only when a second texture was given and the control is focused;
        // otherwise texture 0 is used.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[textures.length > 1 && hovered ? 1 : 0]);
        GLES20.glUniform1i(textureLocation, 0);

        // Draw the triangles
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLUtils.checkGlError("drawing image");
    }

    @Override
    public void update(long deltaTimeMilliSeconds) {
        super.update(deltaTimeMilliSeconds);

        if (visible && imageLoaded && scale != targetScale) {
            // dt is capped at 5 s. Capping delta at the remaining distance lands scale exactly on
            // the target: at 16 ms and speed 1.4 each step is 0.0224, shrinking on the last step.
            float dt = Math.min(5000.0f, deltaTimeMilliSeconds) / 1000.0f;
            float delta = dt * animationSpeed;
            delta = Math.min(delta, Math.abs(scale - targetScale));
            scale += scale < targetScale ? delta : - delta;
            // Marks the matrix dirty so the next draw rebuilds modelMatrix with the new scale.
            dirty = true;
        }
    }
    /**
     * Replaces any earlier textures. The array holds two entries only when f is non-null.
     * imageLoaded is set only when h uploads; a recycled bitmap leaves its slot at 0.
     */
    public void setTextures(Bitmap h, Bitmap f) {
        if (textures != null)
            GLES20.glDeleteTextures(textures.length, textures, 0);
        textures = new int[f != null ? 2 : 1];
        if (h != null && !h.isRecycled()) {
            textures[0] = GLUtils.loadTexture(h);
            imageLoaded = true;
        }
        if (f != null && !f.isRecycled())
            textures[1] = GLUtils.loadTexture(f);
    }
    /**
     * Both drawables are cast to BitmapDrawable, so any other Drawable type throws
     * ClassCastException.
     */
    public void setDrawables(Drawable h, Drawable f) {
        textures = new int[f != null ? 2 : 1];
        if (h != null) {
            textures[0] = GLUtils.loadTexture(((BitmapDrawable) h).getBitmap());
            imageLoaded = true;
        }
        if (f != null)
            textures[1] = GLUtils.loadTexture(((BitmapDrawable) f).getBitmap());
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        targetScale = hoverScale;
        hovered = true;
    }

    @Override
    public void onFocusLost() {
        super.onFocusLost();
        targetScale = normalScale;
        hovered = false;
    }

    @Override
    public boolean isClickable() {
        // A fully faded or hidden button refuses clicks, even with a listener attached.
        return visible && super.isClickable() && getEffectiveAlpha() > 0;
    }

    @Override
    public boolean isTouchable() {
        return visible && super.isTouchable() && getEffectiveAlpha() > 0;
    }

    public void setHoverScale(float f) {
        hoverScale = f;
    }

    public void setAnimationSpeed(float f) {
        animationSpeed = f;
    }

    @Override
    public boolean isOpaque() {
        // Marks this control opaque, which puts it in the opaque group in compareDepth.
        return true;
    }

    /**
     * The old textures stay on screen until a new image uploads. If a load is already running,
     * loadingImage blocks a new one; the old result is then dropped by the provider check, and a
     * later draw starts the fetch.
     */
    public synchronized void setImageProvider(ImageProvider i) {
        imageProvider = i;
        imageLoaded = false;
    }

    boolean loadingImage = false;
}
