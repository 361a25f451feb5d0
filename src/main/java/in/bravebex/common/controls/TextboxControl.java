/*
 * Renders text onto an Android bitmap with Canvas and Paint, uploads it as a GL texture and draws
 * it on one quad sized width by height. Setters that change appearance only set dirty2. The next
 * draw then recycles any pending bitmap, renders again and replaces the texture through setBitmap,
 * while update stays idle until that first upload succeeds. When a nonzero border color is set
 * before init2, a thin RectangleControl placed just after the end of the text blinks on and off.
 * With autoWidth, the width follows the measured text width scaled to the control height.
 */
package in.bravebex.common.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.Log;

import in.bravebex.common.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextboxControl extends Control {
  private int positionAttr = -1;
  private int tintUniform = -1;
  private int texCoordAttr = -1;
  private int textureUniform = -1;
  private int mvpUniform = -1;
  private int textureId = -1;
  private FloatBuffer vertexBuffer = null;
  private FloatBuffer texCoordBuffer = null;
  private String text = null;
  /**
   * Set by every setter that changes the rendered image; draw consumes it and forces a new bitmap
   * and texture.
   */
  private boolean dirty2 = false;
  private boolean autoWidth = false;

  private float tint[] = {1f, 1f, 1f, 1f};

  private Bitmap bitmap = null;
  /**
   * True only after a texture was uploaded; update does nothing until then.
   */
  private boolean bitmapReady = false;
  private boolean centered = false;
  private int backgroundColor = 0;
  private int borderColor = 0;
  private RectangleControl border = null;
  private long blinkPeriod = 500;
  private long blinkTime = 0;

  /**
   * Width of the drawn text in control units, measured from the quad's left edge; getBorderX
   * places the border just after it.
   */
  private float textWidth = 0f;
  private float paddingRatio = 0.4f;

  private final Paint paint = new Paint();

  public TextboxControl() {
    super();
    paint.setColor(0xFFFFFFFF);
    paint.setAntiAlias(true);
    // Text size is in bitmap pixels; the quad's size in the scene is set separately by width and
    // height.
    paint.setTextSize(25);
  }

  public void setPaddingRatio(float ratio) {
    paddingRatio = ratio;
    dirty2 = true;
  }

  public void setTextColor(int color) {
    paint.setColor(color);
    dirty2 = true;
  }

  public String getText() {
    if (text == null) return "";
    return text;
  }

  public void setText(String s) {
    text = s;
    dirty2 = true;
  }

  /**
   * Without a border, text longer than 100 characters is cut to its first 98 characters plus an
   * ellipsis. The bitmap height is the line height h plus paddingRatio × h, rounded: with h = 30
   * and the default 0.4, 30 + 12 + 0.5 gives 42 px.
   */
  protected void renderBitmap() {
    String s = "";
    if (!TextUtils.isEmpty(text)) {
      if (border == null && text.length() > 100) {
        s = text.substring(0, 98) + "…";
      } else {
        s = text;
      }
    }

    Rect bounds = new Rect();
    paint.getTextBounds(s, 0, s.length(), bounds);
    float h = paint.descent() - paint.ascent();
    int textheight = (int)(paddingRatio * h + 0.5f + h);

    int textwidth;
    // With autoWidth, the bitmap width grows by the same padding factor. For example, bounds 100
    // px wide with h = 30 and a bitmap height of 42 give 100 × 42 / 30 = 140, plus 2 = 142 px, and
    // the control width takes the text's aspect at the current height. Otherwise the bitmap keeps
    // the control's width-to-height ratio.
    if (autoWidth && !bounds.isEmpty()) {
      textwidth = Math.max(bounds.width(), (int)(bounds.width() * textheight / h + 0.5f)) + 2;
      width = bounds.width() * height / h;
    } else {
      textwidth = (int)(width * textheight / height + 0.5f);
    }
    bitmap = Bitmap.createBitmap(textwidth, textheight, Bitmap.Config.ARGB_4444);
    final Canvas temp = new Canvas(bitmap);
    temp.drawColor(backgroundColor);

    // Baseline that centers the line vertically by splitting the padding evenly; with the example
    // sizes the line box starts (42 − 30) / 2 = 6 px below the top.
    float y = -paint.ascent() + (textheight - h) / 2;

    // With a border and text wider than the bitmap, the text is drawn shifted left so its end
    // stays visible, and the border goes to the right edge.
    if (border != null && textwidth < bounds.width()) {
      temp.drawText(s, textwidth - bounds.width(), y, paint);
      textWidth = width;
    } else {
      if (centered) {
        float x = (textwidth - bounds.width()) / 2f;
        temp.drawText(s, x, y, paint);
        // textWidth is the fraction of the bitmap up to the end of the text, scaled to the control
        // width, so the border follows the last character.
        textWidth = width * ((x + bounds.width()) / textwidth);
      } else {
        temp.drawText(s, 0, y, paint);
        textWidth = width * (bounds.width() / (float)textwidth);
      }
    }

    if (border != null) {
      border.setX(getBorderX());
    }
  }

  @Override
  public void init2() {
    super.init2();
    // The bitmap is rendered before the border is created, so textWidth, and with it getBorderX,
    // is already known.
    renderBitmap();

    initShaders(
        // This MVP transformation matrix.
        "uniform mat4 u_MVP;\n" +
            "uniform vec4 u_Tint;\n" +

            // These attributes will be passed in from the application.
            "attribute vec4 a_Position;\n" +
            "attribute vec2 a_Texture;\n" +

            // These variables will be passed to the fragment shader.
            "varying vec4 v_Color;\n" +
            "varying vec2 texCoord;\n" +

            "void main() {\n" +
            // Pass the texture color through.
            "    v_Color = u_Tint;\n" +

            "    texCoord = a_Texture;\n" +

            // Multiply the position by the MVP matrix.
            "    gl_Position = u_MVP * a_Position;\n" +
            "}",

        "precision mediump float;\n" +
            "varying vec4 v_Color;\n" +
            "uniform sampler2D v_Texture;\n"+
            "varying vec2 texCoord;\n" +
            "void main() {\n" +
            "   gl_FragColor = v_Color*texture2D(v_Texture, texCoord);\n" +
            "}"
    );

    // Position coordinate for quad
    positionAttr = GLES20.glGetAttribLocation(programId, "a_Position");

    // Texture coordinate data
    texCoordAttr = GLES20.glGetAttribLocation(programId, "a_Texture");

    textureUniform = GLES20.glGetUniformLocation(programId, "v_Texture");

    // Matrix to be applied to vertices
    mvpUniform = GLES20.glGetUniformLocation(programId, "u_MVP");

    tintUniform = GLES20.glGetUniformLocation(programId, "u_Tint");

    ByteBuffer tb = ByteBuffer.allocateDirect(8*4);
    tb.order(ByteOrder.nativeOrder());
    texCoordBuffer = tb.asFloatBuffer();
    // Fixed texture coordinates matching the vertex order of buildGeometry.
    texCoordBuffer.put(new float[]{
        0.f,  0.f,
        1.f,  0.f,
        0.f,  1.f,
        1.f,  1.f
    });
    texCoordBuffer.position(0);

    buildGeometry();

    // The border is created only here, so setBorderColor must be called before init2. Its tint
    // takes the color's RGB bytes and ignores the alpha byte; for example, 0xFF00FF00 gives (0, 1,
    // 0).
    if (borderColor != 0) {
      border = new RectangleControl();
      border.setTint(((borderColor >> 16) & 0xff) / 255f, ((borderColor >> 8) & 0xff) / 255f, (borderColor & 0xff) / 255f);

      // The border sits 0.1 lower in z, shares this control's parent and pivotY, and is 0.1 wide
      // and as tall as the textbox.
      border.setPosition(getBorderX(), positionY, positionZ - 0.1f);
      border.setPivot(0f, pivotY);
      border.setParent(parent);
      border.setAlpha(1f);

      border.setSize(0.1f, height);
      border.init2();
    }

    GLUtils.checkGlError("init");
  }

  private float getBorderX() {
    return positionX + textWidth + 0.1f;
  }

  /**
   * Allocates the direct buffer once and reuses it afterwards, rewriting a quad from (0, 0) to
   * (width, height).
   */
  @Override
  public void buildGeometry() {
    float quadVertices[] = new float[] {
        0.0f, 0.0f, 0.0f, // Bottom Left
        width, 0.0f, 0.0f, // Bottom Right
        0.0f, height, 0.0f, // Top Left
        width, height, 0.0f  // Top Right
    };
    if (vertexBuffer == null) {
      ByteBuffer vb = ByteBuffer.allocateDirect(quadVertices.length*4);
      vb.order(ByteOrder.nativeOrder());
      vertexBuffer = vb.asFloatBuffer();
    } else {
      vertexBuffer.clear();
    }
    vertexBuffer.put(quadVertices);
    vertexBuffer.position(0);
  }

  @Override
  public void release() {
    GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
    super.release();
  }

  public void setTint(float r, float g, float b) {
    tint[0] = r;
    tint[1] = g;
    tint[2] = b;
  }

  @Override
  public void draw(float[] perspectiveMatrix, float[] viewMatrix, float[] prevModelViewProjection)
    {
    // The bitmap refresh runs before the visibility check, so a hidden textbox still gets its
    // texture ready. If the upload throws, the error is logged, bitmapReady stays false and the
    // next frame retries with the same bitmap.
    if (dirty2) {
      bitmapReady = false;
      dirty2 = false;
      if (bitmap != null) {
        bitmap.recycle();
        bitmap = null;
      }
    }
    if (!bitmapReady) {
      if (bitmap == null) {
        renderBitmap();
      }
      try {
        setBitmap(bitmap);
        bitmap.recycle();
        bitmap = null;
      } catch (Exception e) {
        e.printStackTrace();
        Log.e("TextboxControl", e.toString());
      }
    }
    if (!visible || getEffectiveAlpha() < 0.01f || programId == -1) {
      return;
    }
    super.draw(perspectiveMatrix, viewMatrix, prevModelViewProjection);

    GLES20.glUseProgram(programId);

    GLUtils.checkGlError("glUseProgram, mShaderId: " + programId);

    GLES20.glEnableVertexAttribArray(positionAttr);
    GLUtils.checkGlError("mPositionParam");

    GLES20.glVertexAttribPointer(texCoordAttr, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);

    GLES20.glEnableVertexAttribArray(texCoordAttr);

    // Apply the projection and view transformation
    Matrix.multiplyMM(modelViewMatrix, 0, perspectiveMatrix, 0, modelMatrix, 0);
    // mvpMatrix = prevModelViewProjection × perspectiveMatrix × modelMatrix.
    Matrix.multiplyMM(mvpMatrix, 0, prevModelViewProjection, 0, modelViewMatrix, 0);

    // Prepare the triangle coordinate data
    GLES20.glVertexAttribPointer(positionAttr, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

    GLES20.glUniformMatrix4fv(mvpUniform, 1, false, mvpMatrix, 0);

    tint[3] = getEffectiveAlpha();
    GLES20.glUniform4fv(tintUniform, 1, tint, 0);

    // Enable alpha blending
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    GLES20.glEnable(GLES20.GL_BLEND);

    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

    GLES20.glUniform1i(textureUniform, 0);

    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

    GLES20.glDisableVertexAttribArray(texCoordAttr);

    GLUtils.checkGlError("drawing image");
    // The border is drawn during the first half of each blink cycle
    if (border != null && blinkTime < blinkPeriod) {
      border.draw(perspectiveMatrix, viewMatrix, prevModelViewProjection);
    }
  }

  @Override
  public void update(long delta) {
    if (!visible) return;
    if (!bitmapReady) {
      return;
    }
    super.update(delta);
    if (border != null) {
      border.update(delta);
      // With the default 500 ms period the clock is taken modulo 1000, so a time ending in 234 ms
      // shows the border and one ending in 734 ms hides it.
      blinkTime = (System.currentTimeMillis() % (blinkPeriod * 2));
    }
  }

  /**
   * Any previous texture is deleted first. A null or recycled bitmap leaves textureId at -1 and
   * bitmapReady as it was. draw recycles the bitmap right after this upload.
   */
  public void setBitmap(Bitmap bitmap) {
    if (textureId != -1) {
      GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
      textureId = -1;
    }
    if (bitmap != null && !bitmap.isRecycled()) {
      textureId = GLUtils.loadTexture(bitmap);
      bitmapReady = true;
    }
  }

  @Override
  public boolean isOpaque() {
    return true;
  }

  public void setBackgroundColor(int color) {
    backgroundColor = color;
    dirty2 = true;
  }

  public void setBorderColor(int color) {
    borderColor = color;
  }

  /**
   * Removes the last character; does nothing for null or empty text.
   */
  public void deleteChar() {
    if (!TextUtils.isEmpty(text)) {
      text = text.substring(0, text.length() - 1);
      dirty2 = true;
    }
  }

  public void setCentered() {
    centered = true;
    dirty2 = true;
  }

  /**
   * Propagated to the border so it is marked together with this control.
   */
  @Override
  public void markDirty() {
    super.markDirty();
    if (border != null) {
      border.markDirty();
    }
  }

  @Override
  protected void updateMatrix() {
    // With autoWidth, the width is remeasured before every matrix build.
    if (autoWidth) {
      width = measureWidth();
    }
    super.updateMatrix();
  }

  /**
   * Uses the same truncation as renderBitmap, so both agree on the text. Empty bounds, as for
   * empty text, keep the previous width, and a changed width calls markDirty. When autoWidth is
   * off the width is returned untouched.
   */
  public float measureWidth() {
    if (!autoWidth) return width;
    String s = "";
    if (!TextUtils.isEmpty(text)) {
      if (border == null && text.length() > 100) {
        s = text.substring(0, 98) + "…";
      } else {
        s = text;
      }
    }

    Rect bounds = new Rect();
    paint.getTextBounds(s, 0, s.length(), bounds);
    float oldWidth = width;
    if (!bounds.isEmpty()) {
      float h = paint.descent() - paint.ascent();
      width = bounds.width() * height / h;
    }
    if (oldWidth != width) {
      markDirty();
    }
    return width;
  }

  public void setAutoWidth(boolean autoWidth) {
    this.autoWidth = autoWidth;
  }
}
