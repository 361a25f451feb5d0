/*
 * Shows a bitmap on a vertical cylindrical strip of radius 50 centred on the model origin, as a
 * curved panorama. init2 starts a background thread that fetches the bitmap from imageProvider,
 * scores it with the panoramic recognizer and parks it in pendingBitmap. On its first frame after
 * that, draw uploads the bitmap into textureId. If a SharedTexture has been set, draw uploads that
 * every frame instead. buildMesh turns the control's aspect ratio into an arc angle and fills the
 * position and texture-coordinate buffers that draw feeds to a triangle strip.
 */
package in.bravebex.common.controls;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.opengl.Matrix;
import android.util.Log;

import in.bravebex.common.components.SharedTexture;
import in.bravebex.common.opengl.GLUtils;
import in.bravebex.common.opengl.PanoramicPhotoRecognizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class PanoramicImageControl extends Control {
    private int positionLocation = -1;
    private int colorLocation = -1;
    private int texCoordLocation = -1;
    private int textureLocation = -1;
    private int mvpLocation = -1;
    private int textureId = -1;

    private SharedTexture sharedTexture = null;
    private FloatBuffer vertexBuffer = null;

    private FloatBuffer texCoordBuffer = null;

    /**
     * Cylinder radius in model units, and also the divisor toAngle uses to turn a width into
     * radians of arc.
     */
    private float radius = 50f;
    /**
     * Fixed height that buildMesh forces on the strip before deriving the arc; the width is
     * rescaled to keep the aspect ratio.
     */
    private float height2 = 40f;
    /**
     * Overwritten by buildMesh; draw also uses it as the vertex-pair count for glDrawArrays.
     */
    private int segments = 15;
    private double arcAngle = Math.PI;
    /**
     * RGBA multiplier passed as u_Tint; draw overwrites the alpha with the effective alpha on
     * every frame.
     */
    private float[] tint = new float[] { 1f, 1f, 1f, 1f };

    ImageProvider imageProvider = null;
    /**
     * Written by the recognition thread, then uploaded, recycled and cleared by draw.
     */
    Bitmap pendingBitmap = null;
    private boolean textureReady = false;
    /**
     * Limits startRecognition to one worker thread per control, even though draw calls it on every
     * frame until a bitmap arrives.
     */
    private boolean recognitionStarted = false;

    /**
     * Does anything only on the first call made while an imageProvider is set. The worker fetches
     * the bitmap, scores it with recognize(bitmap, 0.1f) and logs whether the score reaches the
     * recognizer's threshold. It then hands the bitmap to draw through pendingBitmap and clears
     * imageProvider. An exception in the worker is only printed: pendingBitmap stays null, and
     * because recognitionStarted is already set, no new attempt is made.
     */
    protected void startRecognition(){
        if(imageProvider!= null && !recognitionStarted){
            recognitionStarted = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = imageProvider.getBitmap();
                        float k =  PanoramicPhotoRecognizer.recognize(bitmap, 0.1f);

                        Log.d("recognize","k: "+k+" it is "+( (k>=PanoramicPhotoRecognizer.threshold) ? "panoramic" : "not panoramic"));
                        // Set before imageProvider is cleared; draw picks it up on its next frame.
                        pendingBitmap = bitmap;
                        imageProvider = null;
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void init2() {
        super.init2();

        // Starts the bitmap loading before the shaders are built, so the fetch overlaps the GL
        // setup.
        startRecognition();

        String vss =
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

        String fss =
                "precision mediump float;\n" +
                        "varying vec4 v_Color;\n" +
                        "uniform sampler2D v_Texture;\n" +
                        "varying vec2 texCoord;\n" +
                        "void main() {\n" +
                        "   gl_FragColor = v_Color*texture2D(v_Texture, texCoord);\n" +
                        "}";

        initShaders(vss, fss);

        positionLocation = glGetAttribLocation(programId, "a_Position");
        texCoordLocation = glGetAttribLocation(programId, "a_Texture");
        textureLocation = glGetAttribLocation(programId, "v_Texture");
        mvpLocation = glGetUniformLocation(programId, "u_MVP");
        colorLocation = glGetUniformLocation(programId, "u_Tint");

        // Width and height must already hold the intended size, since buildMesh derives the arc
        // from their ratio.
        buildMesh(true);
    }

    /**
     * Example: a 200 x 100 control keeps ratio 2 and becomes 80 x 40, giving an arc of 80 / 50 =
     * 1.6 rad and max(10, round(30 * 1.6 / PI)) = 15 segments. A ratio of 10 gives 400 / 50 = 8
     * rad, which is more than 2 PI, so both sides shrink by 2 PI / 8 (about 0.785) to roughly 314
     * x 31.4, and the arc becomes a full circle with 60 segments.
     */
    public void buildMesh(boolean doTextureCoords){
        // keep the aspect ratio at the fixed height, then clamp the arc to a full circle
        float cc = width / height;
        height=height2;
        width = height*cc;

        arcAngle = toAngle(width);

        if(arcAngle> Math.PI*2){
            float r = (float)(Math.PI*2/arcAngle);

            arcAngle = Math.PI*2;
            height *= r;
            width = width*r;
        }

       float halfHeight = height/2f;

       float r = radius;
       // About 30 segments per PI radians of arc, rounded, and never fewer than 10.
       segments = Math.max(10 , (int)((30 * arcAngle / Math.PI)+0.5));

       // Centres the arc on PI/2, where sin is 1, so the middle of the strip lies on the +z axis;
       // a full circle starts at -PI/2.
       double startAngle = (Math.PI - arcAngle) / 2;
       double a = startAngle;

       // Dividing by segments - 1 puts the last column exactly at startAngle + arcAngle.
       double da = arcAngle/(segments-1.0);

       float[] vertices = new float[segments * (3 * 2)];
       float[] texCoords = null;

       if(doTextureCoords){
           texCoords = new float[segments * 4];
       }



        // Each segment writes a bottom vertex at y = -halfHeight and a top vertex at y =
        // +halfHeight with the same x and z, so consecutive pairs form the triangle strip that
        // draw issues.
        for (int i=0 ; i<segments ; i++){
           int i2 = i * (3 * 2);

           vertices[i2+0] = vertices[i2+3] = (float) (r*Math.cos(a));
           vertices[i2+1] = - halfHeight;
           vertices[i2+2] = vertices[i2+5] = (float) (r*Math.sin(a));
           vertices[i2+4] = halfHeight;

           int uv = i * 4;

           if(doTextureCoords) {
               // u falls from 1 at the first column to 0 at the last as the angle grows; v is 0 at
               // the bottom vertex and 1 at the top.
               texCoords[uv + 0] = texCoords[uv + 2] = 1f - (float)i / (float)(segments - 1.0);
               texCoords[uv + 1] = 0f;
               texCoords[uv + 3] = 1f;
           }
           a+=da;
       }

        if(doTextureCoords) {
            // Buffers are reused after the first build and reallocated when a rebuild needs more
            // segments than they hold.
            if (texCoordBuffer == null || texCoordBuffer.capacity() < texCoords.length) {
                texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            } else {
                texCoordBuffer.clear();
            }
            texCoordBuffer.put(texCoords);
            // Rewinds so glVertexAttribPointer reads from the first float.
            texCoordBuffer.position(0);
        }

        if (vertexBuffer == null || vertexBuffer.capacity() < vertices.length) {
            vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        } else {
            vertexBuffer.clear();
        }
        vertexBuffer.put(vertices);
        // Rewinds so glVertexAttribPointer reads from the first float.
        vertexBuffer.position(0);
   }

    @Override
    public void buildGeometry() {
        // Rebuilds positions and texture coordinates, since the segment count may change.
        buildMesh(true);
    }

    /**
     * Frees whichever texture source the control used before the base release; textureId is still
     * -1 when no bitmap was ever uploaded.
     */
    @Override
    public void release() {
        if (sharedTexture != null) {
            sharedTexture.deleteTexture();
        }

        if (textureId >= 0) {
            glDeleteTextures(1, new int[]{textureId}, 0);
        }

        super.release();
    }

    /**
     * Chooses this frame's texture first. A set SharedTexture wins, is uploaded every frame, and
     * textureReady follows its result. Otherwise the pending bitmap is uploaded once and then
     * recycled. While no bitmap has arrived, the call only makes sure recognition is running and
     * draws nothing. The rest binds the program, builds mvp = proj * view * model and draws the
     * strip.
     */
    @Override
    public void draw(float[] view, float[] model, float[] proj) {
        int textureIdLocal = -1;
        if (sharedTexture != null) {
            textureIdLocal = sharedTexture.uploadTexture();
            textureReady =  textureIdLocal != -1;
        } else if(!textureReady){
            if(pendingBitmap!=null){
                try {
                    uploadBitmap(pendingBitmap);
                    pendingBitmap.recycle();
                    pendingBitmap = null;
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e("SphereImageCOntrol",e.toString());
                }textureIdLocal = textureId;
            }else{
                startRecognition();
                return;
            }
        } else {
            textureIdLocal = textureId;
        }

        // Nothing is drawn while hidden, nearly transparent, without a program, or without a
        // texture id.
        if (!visible || (getEffectiveAlpha() < 0.01f) || (programId == -1) || (textureIdLocal == -1)) {
            return;
        }

        super.draw(view, model, proj);

        glUseProgram(programId);
        GLUtils.checkGlError("glUseProgram, mShaderId: " + programId);
        glEnableVertexAttribArray(positionLocation);
        GLUtils.checkGlError("mPositionParam");
        glEnableVertexAttribArray(texCoordLocation);
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 0, texCoordBuffer);


        Matrix.multiplyMM(modelViewMatrix, 0, view, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, proj, 0, modelViewMatrix, 0);
        glVertexAttribPointer(positionLocation, 3, GL_FLOAT, false, 0, vertexBuffer);
        glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);

        // Fades the image by putting the control's effective alpha into the tint, which the
        // source-alpha blend below applies.
        tint[3] = getEffectiveAlpha();
        glUniform4fv(colorLocation, 1, tint, 0);

        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glEnable(GL_BLEND);

        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, textureIdLocal);
        glUniform1i(textureLocation, 0);

        // Two vertices per segment, matching the bottom and top pair written by buildMesh.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, segments*2);
        glDisableVertexAttribArray(texCoordLocation);

        GLUtils.checkGlError("drawing image");
    }

    /**
     * The base update is held back until a texture is ready, so it never runs before the image can
     * be drawn.
     */
    @Override
    public void update(long dt) {
        if (!visible || !textureReady) {
            return;
        }

        super.update(dt);
    }


    /**
     * Does nothing for a null or recycled bitmap, leaving textureReady unchanged; otherwise stores
     * the new texture id and marks the texture ready, which also lets update pass through.
     */
    public void uploadBitmap(Bitmap bitmap) {
        if ((bitmap != null) && !bitmap.isRecycled()) {
            textureId = GLUtils.loadTexture(bitmap);
            textureReady = true;
        }
    }

    /**
     * Once set, draw uses this texture instead of any bitmap, and release deletes it.
     */
    public void setTexture(SharedTexture texture) {
        sharedTexture = texture;
    }

    @Override
    public boolean isOpaque() {
        return true;
    }

  /**
   * Converts an arc length to radians as w / radius, e.g. 80 / 50 = 1.6.
   */
  private double toAngle(float w){
        return w/radius;
  }
}
