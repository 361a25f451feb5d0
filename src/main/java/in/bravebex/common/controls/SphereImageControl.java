/*
 * Draws an image mapped onto a UV sphere of radius 99 and places flat circle or rectangle controls
 * on it as focusable regions. The image comes either from a SharedTexture or from an ImageProvider
 * whose Bitmap is loaded on a background thread. draw uploads that bitmap once it appears and
 * recycles it. init2 compiles a tint-times-texture shader and builds vertex and texture-coordinate
 * buffers with buildSphere, which draw consumes ring by ring as triangle strips. Region controls
 * are added to the parent from update once the texture is ready.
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
import java.util.ArrayList;

public class SphereImageControl extends Control {
    private int positionLocation = -1;
    private int tintLocation = -1;
    private int texCoordLocation = -1;
    private int textureLocation = -1;
    private int mvpLocation = -1;
    private int glTexture = -1;

    private FloatBuffer vertexBuffer = null;
    private FloatBuffer texCoordBuffer = null;
    /**
     * Columns per ring and number of rings. buildSphere allocates its buffers on the first build
     * and then reuses them, so these must not grow after that.
     */
    private int segments = 48;
    private int rings = 48;
    private float radius = 99;
    private float[] tint = {1.0f, 1.0f, 1.0f, 1.0f};
    ImageProvider imageProvider = null;
    Bitmap bitmap = null;
    private boolean textureReady = false;
    /**
     * Set when a load thread starts and never cleared, so at most one load thread starts per
     * instance.
     */
    private boolean loading = false;
    private ArrayList<Region> regions = new ArrayList<>();
    /**
     * Marks region controls still to be built; createRegionControls clears it only when a parent
     * exists, so creation is retried otherwise.
     */
    private boolean regionsDirty = false;
    /**
     * Shared by every region control: gaining focus fades the control to 0.9, losing it fades back
     * to 0.5, the alpha it starts with.
     */
    private OnControlFocus focusListener2 = new OnControlFocus() {
        @Override
        public void onControlFocused(Control control) {
            control.animateAlpha(0.9f);
        }

        @Override
        public void onControlUnfocused(Control control) {
            control.animateAlpha(0.5f);
        }
    };
    private SharedTexture texture = null;

    /**
     * The thread blocks on imageProvider.loadBitmap and leaves the result in bitmap for draw to
     * pick up. The provider is dropped only after a successful load; a failure is only printed.
     */
    protected void loadImage() {
        if (imageProvider != null && !loading) {
            loading = true;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        bitmap = imageProvider.loadBitmap();
                        imageProvider = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }

    @Override
    public void init2() {
        super.init2();
        // Starting the load first lets the image arrive while the shaders and geometry are
        // prepared.
        loadImage();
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
        buildSphere(true);
        // Region controls queued before init2 are created now if a parent is already set.
        if (regionsDirty) {
            createRegionControls();
        }
    }

    public void buildSphere(boolean tex) {
        // Each ring writes 2*segments vertices, one on its lower edge and one on its upper edge
        // per column, and the arrays are sized from this count.
        int count = (segments * 2 + 3) * rings;
        float vertices[] = new float[count * 3];
        float texCoords[] = tex ? new float[count * 2] : null;

        int pV = 0, pT = 0;
        for (int a = 0; a < rings; a++) {
            // Latitudes of the ring's lower and upper edge, from -pi/2 at a=0 to +pi/2 at a=rings.
            // cos gives the ring's radius factor and sin its height, which goes into the vertex y.
            float phi1 = (float) (Math.PI * ((float) (a + 0) * (1.0 / (float) rings) - 0.5));
            float phi2 = (float) (Math.PI * ((float) (a + 1) * (1.0 / (float) rings) - 0.5));
            float y1 = (float) Math.cos(phi1);
            float y2 = (float) Math.cos(phi2);
            float z1 = (float) Math.sin(phi1);
            float z2 = (float) Math.sin(phi2);

            for (int a1 = 0; a1 < segments; a1++) {
                // Longitude runs from -pi down to -3pi as a1 goes from 0 to segments-1, so the
                // last column lands on the first and closes the seam. With 48 segments each step
                // is 2pi/47.
                float theta = -(float) Math.PI + (float) ((float) Math.PI * -2.0f * (float) a1 * (1.0f / (float) (segments - 1)));
                float x_cos = (float) Math.cos(theta);
                float x_sin = (float) Math.sin(theta);

                // The lower-then-upper pair per column gives the zig-zag order a triangle strip
                // needs.
                vertices[pV + 0] = x_cos * (radius * y1);
                vertices[pV + 1] = radius * z1;
                vertices[pV + 2] = x_sin * (radius * y1);
                vertices[pV + 3] = x_cos * (radius * y2);
                vertices[pV + 4] = radius * z2;
                vertices[pV + 5] = x_sin * (radius * y2);
                pV += 6;

                if (tex) {
                    // u goes from 0 to 1 across the columns in steps of 1/(segments-1); v runs
                    // from a/rings on the lower edge to (a+1)/rings on the upper edge.
                    float u = ((0 / (float) (segments - 1)) + (float) a1 * (1.0f / (float) (segments - 1)));
                    texCoords[pT + 0] = u;
                    texCoords[pT + 1] = ((float) (a + 0)) / rings;
                    texCoords[pT + 2] = u;
                    texCoords[pT + 3] = ((float) (a + 1)) / rings;
                    pT += 4;
                }
            }
            if (tex) {
                // repeat the first texture coordinate of this ring after its last one
                if (pT < texCoords.length) {
                    texCoords[pT + 0] = texCoords[pT + 0 - (segments * 4)];
                    texCoords[pT + 1] = texCoords[pT + 1 - (segments * 4)];
                }
            }
        }

        if (tex) {
            if (texCoordBuffer == null) {
                texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
            } else {
                texCoordBuffer.clear();
            }
            texCoordBuffer.put(texCoords);
            texCoordBuffer.position(0);
        }

        if (vertexBuffer == null) {
            vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).
                    order(ByteOrder.nativeOrder()).asFloatBuffer();
        } else {
            vertexBuffer.clear();
        }
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }

    @Override
    public void buildGeometry() {
        buildSphere(false);
    }

    @Override
    public void release() {
        if (texture != null)
            texture.deleteTexture();
        if (glTexture >= 0) {
            int[] textures = new int[1];
            textures[0] = glTexture;
            GLES20.glDeleteTextures(1, textures, 0);
        }
        super.release();
    }

    @Override
    public void draw(float[] viewMatrix, float[] projectionMatrix, float[] vpMatrix) {
        // A local that shadows the field; it holds whichever texture this frame will bind.
        int glTexture = -1;
        // A SharedTexture, when set, takes precedence, and its readiness is refreshed every frame.
        if (texture != null) {
            glTexture = texture.uploadTexture();
            textureReady = glTexture != -1;
        } else {
            if (!textureReady) {
                if (bitmap != null) {
                    try {
                        // Uploading happens here rather than on the loader thread because GL calls
                        // need the thread that owns the context. The bitmap is recycled once its
                        // pixels are in GL.
                        setBitmap(bitmap);
                        bitmap.recycle();
                        bitmap = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("SphereImageCOntrol", e.toString());
                    }
                    glTexture = this.glTexture;
                } else {
                    // With no bitmap yet, this makes sure a load has been started and skips the
                    // frame.
                    loadImage();
                    return;
                }
            } else {
                glTexture = this.glTexture;
            }
        }
        if (!visible || getEffectiveAlpha() < 0.01f || programId == -1 || glTexture == -1) {
            return;
        }
        super.draw(viewMatrix, projectionMatrix, vpMatrix);
        GLES20.glUseProgram(programId);
        GLUtils.checkGlError("glUseProgram, mShaderId: " + programId);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLUtils.checkGlError("mPositionParam");
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, vpMatrix, 0, modelViewMatrix, 0);
        // Prepare the sphere vertex data
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);

        tint[3] = getEffectiveAlpha();
        GLES20.glUniform4fv(tintLocation, 1, tint, 0);
        // Enable blending for combining colors when there is transparency
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTexture);
        GLES20.glUniform1i(textureLocation, 0);

        int offset = 0;
        // Ring i's vertices start at i*2*segments, the order buildSphere wrote them in.
        for (int i = 0; i < rings; i++) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, offset, segments * 2);
            offset += (segments * 2);
        }

        GLUtils.checkGlError("drawing image");
    }

    @Override
    public void update(long elapsedMillis) {
        if (visible) {
            // Region creation and animation both wait for a texture.
            if (textureReady) {
                if (regionsDirty) {
                    createRegionControls();
                }
                super.update(elapsedMillis);
            }
        }
    }

    private void createRegionControls() {
        if (parent != null) {
            regionsDirty = false;
            for (Region region : regions) {
                if (region.control == null) {
                    // Region sizes are fractions of the radius; for example, a widthFraction of
                    // 0.5 gives 49.5 on radius 99.
                    float regionWidth = scale(radius, region.widthFraction);
                    float regionHeight = scale(radius, region.heightFraction);
                    // Pulls the flat control inward by the sagitta of its larger side plus 4, so
                    // its edges stay inside the curved surface. A 49.5 side gives a sagitta of 99
                    // - sqrt(9801 - 612.56), about 3.14, so r is about 91.86.
                    float r = radius - sagitta(Math.max(regionWidth, regionHeight)) - 4;
                    Log.d("fftf", "radius: " + r + "  / " + radius + "  size: " + Math.max(regionWidth, regionHeight));
                    // Shape 1 builds a circle; any other value falls back to a rectangle.
                    switch (region.shape) {
                        case 1: // circle
                            CircleControl circleControl = new CircleControl();
                            circleControl.setColor(1, 1, 1);
                            region.control = circleControl;
                            break;
                        default:
                            RectangleControl rectangleControl = new RectangleControl();
                            rectangleControl.setColor(1, 1, 1);
                            region.control = rectangleControl;
                    }
                    region.control.setOrientation(region.posX, region.posY);
                    region.control.setOnFocusListener(focusListener2);
                    // Starts at 0.5 to match the unfocused level of focusListener2.
                    region.control.setAlpha(0.5f);
                    region.control.setSize(regionWidth, regionHeight);
                    region.control.setPosition(0, 0, r);
                    region.control.setPivot(0.5f, 0.5f);
                    region.control.setZOrder(100);
                    parent.addControl(region.control);
                }
            }
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // Null or recycled bitmaps are ignored and leave textureReady unchanged.
        if (bitmap != null && !bitmap.isRecycled()) {
            glTexture = GLUtils.loadTexture(bitmap);
            textureReady = true;
        }
    }

    @Override
    public boolean isOpaque() {
        return true;
    }

    @Override
    public void setVisible(boolean visible) {
        // Region controls follow the sphere's visibility.
        super.setVisible(visible);
        for (Region region : regions) {
            if (region.control != null) {
                region.control.setVisible(visible);
            }
        }
    }

    private float scale(float size, double scaleOffset) {
        double res = size * scaleOffset;
        return (float) res;
    }

    /**
     * Depth of the arc over a chord of the given length: radius - sqrt(radius² - (c/2)²). A chord
     * longer than 2*radius gives NaN.
     */
    private float sagitta(float chordLength) {
        return radius - (float) Math.sqrt(Math.pow(radius, 2) - Math.pow(chordLength / 2, 2));
    }

    public void setTexture(SharedTexture texture) {
        this.texture = texture;
    }

    /**
     * One overlay. shape selects a circle (1) or a rectangle, posX and posY go to setOrientation,
     * and the fractions are scaled by the radius. control stays null until createRegionControls
     * builds it.
     */
    static class Region {
        public int shape;
        public float posY;
        public float posX;
        public float widthFraction;
        public float heightFraction;
        public Control control;
    }
}
