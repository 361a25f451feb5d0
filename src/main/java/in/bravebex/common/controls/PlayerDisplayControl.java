/*
 * Renders video frames that arrive through a SurfaceTexture into an external OES texture, either
 * on a flat width x height quad or, when projection is 2, on a sphere of radius 99. init2 creates
 * the texture and compiles the shaders. It then wraps the texture in the SurfaceTexture handed out
 * by getSurfaceTexture and builds texture coordinates and geometry. Each update latches the newest
 * frame with updateTexImage, and draw samples it. For flat output, layout picks the whole frame or
 * top/bottom or left/right halves, and draw alternates the two halves on successive frames.
 * setProjection only records the value, so it takes effect when geometry and coordinates are next
 * built.
 */
package in.bravebex.common.controls;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES20.*;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;

import in.bravebex.common.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class PlayerDisplayControl extends Control {
    private int positionLocation = -1;
    private int texCoordLocation = -1;
    private int samplerLocation = -1;
    private int mvpLocation = -1;
    private int textureId = -1;

    private FloatBuffer vertexBuffer = null;
    private FloatBuffer texCoordBuffer = null;
    /**
     * Coordinates for the other half of a split frame; draw alternates between this and
     * texCoordBuffer.
     */
    private FloatBuffer texCoordBufferAlt = null;
    /**
     * 0 is the whole frame, 1 is top and bottom halves, 2 is left and right halves; other values
     * write no coordinates.
     */
    private int layout = 0;
    /**
     * Flipped after every drawn frame to pick which of the two coordinate buffers is used.
     */
    private boolean alternate = false;

    private SurfaceTexture surfaceTexture = null;

    private int projection = 0;

    /**
     * Sphere tessellation: 48 longitude columns and 48 latitude bands.
     */
    private int columns = 48;
    private int rows = 48;
    private float sphereRadius = 99;

    @Override
    public void init2() {
        super.init2();

        initTexture();

        String vss =
                "uniform mat4 u_MVP;\n" +
                        "attribute vec4 a_Position;\n" +
                        "attribute vec2 a_Texture;\n" +
                        "varying vec2 texCoord;\n" +
                        "void main() {\n" +
                        "    texCoord = a_Texture;\n" +
                        "    gl_Position = u_MVP * a_Position;\n" +
                        "}";
        String fss =
                "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;\n" +
                        "uniform samplerExternalOES v_Texture;\n" +
                        "varying vec2 texCoord;\n" +
                        "void main() {\n" +
                        "    gl_FragColor = texture2D(v_Texture, texCoord);\n" +
                        "}";

        initShaders(vss, fss);

        positionLocation = glGetAttribLocation(programId, "a_Position");
        texCoordLocation = glGetAttribLocation(programId, "a_Texture");
        samplerLocation = glGetAttribLocation(programId, "v_Texture");
        mvpLocation = glGetUniformLocation(programId, "u_MVP");

        // The SurfaceTexture feeds the texture created by initTexture; PlayerControl gives it to
        // its MediaPlayer as the output Surface.
        surfaceTexture = new SurfaceTexture(textureId);

        updateTexCoords();
        buildGeometry();

        GLUtils.checkGlError("init");
    }

    /**
     * Assigns the chosen frame region to the quad corners (0,0), (w,0), (0,h), (w,h) in that
     * order: layout 1 splits v at 0.5, and layout 2 splits u at 0.5.
     */
    private void updateTexCoords() {
        // projection 2 (sphere) builds its own texture coordinates
        if (projection != 2) {
            texCoordBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            if (texCoordBufferAlt == null) {
                texCoordBufferAlt = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            } else {
                texCoordBufferAlt.clear();
            }

            switch (layout) {
                case 0:
                    float[] fullTexCoords = {
                            0, 0,
                            1, 0,
                            0, 1,
                            1, 1
                    };
                    texCoordBuffer.put(fullTexCoords);
                    texCoordBufferAlt.put(fullTexCoords);
                    break;

                case 1:
                    texCoordBuffer.put(new float[]{
                            0, 0,
                            1, 0,
                            0, 0.5f,
                            1, 0.5f
                    });
                    texCoordBufferAlt.put(new float[]{
                            0, 0.5f,
                            1, 0.5f,
                            0, 1,
                            1, 1
                    });
                    break;

                case 2:
                    texCoordBuffer.put(new float[]{
                            0, 0,
                            0.5f, 0,
                            0, 1,
                            0.5f, 1
                    });
                    texCoordBufferAlt.put(new float[]{
                            0.5f, 0,
                            1, 0,
                            0.5f, 1,
                            1, 1
                    });
                    break;
                default:
                    break;
            }

            texCoordBuffer.position(0);
            texCoordBufferAlt.position(0);
        }
    }

    private void initTexture() {
        textureId = GLUtils.createTexture();
        // Clamps to the edge with nearest filtering, set on the external target that draw binds.
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
        // On devices reporting this manufacturer, drains every pending GL error and logs each one,
        // so the error queue is empty when this method returns.
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            while (true) {
                int error = glGetError();
                if (error == GL_NO_ERROR) {
                    break;
                }
                Log.d("samsung", "implementation defect glError " + error);
            }
        }
    }

    /**
     * Each latitude band gets 2 * columns vertices, one at the band's lower latitude and one at
     * its upper latitude for every column. They are laid out back to back so draw can issue one
     * strip per band. Latitude runs from -PI/2 to PI/2. Longitude starts at -PI and turns a full
     * circle in the negative direction, and the last column repeats the first position, so u runs
     * from 0 to 1 across the seam.
     */
    public void buildSphere(boolean doTextureCoords) {
        // Room for 2 * columns + 3 vertices per band; with 48 x 48 that is 48 * 99 = 4752
        // vertices, of which draw uses 48 * 96 = 4608.
        int numVertices = rows * (2 * columns + 3);
        float[] vertices = new float[numVertices * 3];

        float[] texCoords = null;
        if (doTextureCoords) {
            texCoords = new float[numVertices * 2];
        }

        int iv = 0;
        int iuv = 0;
        final float PI = (float) Math.PI;
        for (int r = 0; r < rows; r++) {
            int rowStart = iuv;
            // Band r spans latitudes PI * (r / rows - 0.5) to PI * ((r + 1) / rows - 0.5); with 48
            // rows, band 0 runs from -PI/2 to about -1.505.
            float lat0 = (float) (Math.PI * ((float) (r + 0) * (1.0 / (float) rows) - 0.5));
            float lat1 = (float) (Math.PI * ((float) (r + 1) * (1.0 / (float) rows) - 0.5));
            float y0 = (float) Math.sin(lat0);
            float y1 = (float) Math.sin(lat1);
            float r0 = (float) Math.cos(lat0);
            float r1 = (float) Math.cos(lat1);
            for (int c = 0; c < columns; c++) {
                // longitude runs from -PI in the negative direction
                float lng = -2 * PI * (float) c * (1.0f / (float) (columns - 1));

                lng -= PI;

                float x = (float) Math.cos(lng);
                float z = (float) Math.sin(lng);

                vertices[iv + 0] = sphereRadius * r0 * x;
                vertices[iv + 1] = y0 * sphereRadius;
                vertices[iv + 2] = sphereRadius * r0 * z;
                vertices[iv + 3] = x * (sphereRadius * r1);
                vertices[iv + 4] = y1 * sphereRadius;
                vertices[iv + 5] = z * (sphereRadius * r1);
                iv += 6;

                if (doTextureCoords) {
                    // u = c / (columns - 1) and v = r / rows map an equirectangular frame onto the
                    // sphere, with v growing with latitude.
                    float u = c * (1f / (columns - 1));
                    texCoords[iuv + 0] = u;
                    texCoords[iuv + 1] = (float) (r + 0) / rows;
                    texCoords[iuv + 2] = u;
                    texCoords[iuv + 3] = (float) (r + 1) / rows;
                    iuv += 4;
                }
            }
            // degenerate vertices
            if (doTextureCoords && (iuv < texCoords.length)) {
                texCoords[iuv + 0] = texCoords[rowStart + 0];
                texCoords[iuv + 1] = texCoords[rowStart + 1];
            }
        }
        if (doTextureCoords) {
            texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            texCoordBuffer.put(texCoords);
            texCoordBuffer.position(0);
        }

        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }

    @Override
    public void buildGeometry() {
        // The sphere always gets fresh buffers; the flat quad spans (0,0) to (width,height) at z =
        // 0 and reuses the vertex buffer when one exists.
        if (projection == 2) {
            buildSphere(true);
        } else {

            float[] vertices = {
                    0, 0, 0.0f,
                    width, 0, 0.0f,
                    0, height, 0.0f,
                    width, height, 0.0f
            };

            if (vertexBuffer == null) {
                vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            } else {
                vertexBuffer.clear();
            }
            vertexBuffer.put(vertices);
            vertexBuffer.position(0);
        }
    }

    @Override
    public void release() {
        glDeleteTextures(1, new int[]{textureId}, 0);
        super.release();
    }

    /**
     * Skips the frame until a texture and program exist, and while hidden or nearly transparent.
     * The sphere is drawn band by band; the quad is drawn as one four-vertex strip.
     */
    @Override
    public void draw(float[] view, float[] model, float[] proj) {
        if ((textureId == -1) || !visible || (getEffectiveAlpha() < 0.01f) || (programId == -1)) {
            return;
        }

        super.draw(view, model, proj);

        glUseProgram(programId);
        GLUtils.checkGlError("glUseProgram, mShaderId: " + programId);
        glEnableVertexAttribArray(positionLocation);
        GLUtils.checkGlError("mPositionParam");
        // The sphere always samples texCoordBuffer, while the flat quad takes the alternate buffer
        // on every other frame. The 8-byte stride is two packed floats per vertex.
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 8, (projection == 2) || !alternate ? texCoordBuffer : texCoordBufferAlt);
        glEnableVertexAttribArray(texCoordLocation);

        Matrix.multiplyMM(modelViewMatrix, 0, view, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, proj, 0, modelViewMatrix, 0);

        glVertexAttribPointer(positionLocation, 3, GL_FLOAT, false, 0, vertexBuffer);
        glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);

        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glEnable(GL_BLEND);

        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_EXTERNAL_OES, textureId);
        glUniform1i(samplerLocation, 0);

        // One strip per latitude band: band i starts at vertex i * 2 * columns, e.g. vertex 96 for
        // band 1 with 48 columns.
        if (projection == 2) {
            int vcount = 2 * columns;
            for (int i = 0; i < rows; i++) {
                int first = (i * vcount);
                glDrawArrays(GL_TRIANGLE_STRIP, first, vcount);
            }
        } else {
            glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        }

        glDisableVertexAttribArray(texCoordLocation);

        GLUtils.checkGlError("drawing image");

        // Toggled after each drawn frame, so with layouts 1 and 2 successive frames show the two
        // halves in turn.
        alternate = !alternate;
    }

    /**
     * Latches the newest decoded frame into the texture before the base update; skipped under the
     * same conditions that stop draw, apart from the program check.
     */
    @Override
    public void update(long dt) {
        if ((textureId == -1) || !visible || (getEffectiveAlpha() < 0.01f)) {
            return;
        }

        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }

        super.update(dt);
    }

    @Override
    public boolean isOpaque() {
        return true;
    }

    /**
     * Null until init2 has created it.
     */
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Rebuilds the flat texture coordinates only when the value actually changes.
     */
    public void setLayout(int layout) {
        if (this.layout != layout) {
            this.layout = layout;
            updateTexCoords();
        }
    }

    /**
     * Resetting layout to -1 means the next setLayout with 0, 1 or 2 always counts as a change;
     * geometry is not rebuilt here.
     */
    public void setProjection(int projection) {
        this.projection = projection;
        layout = -1;
    }

}
