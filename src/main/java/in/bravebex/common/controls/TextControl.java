/*
 * Draws a single line of text as one textured quad per character, cut from a font atlas texture.
 * Each character is looked up in font.name, and its horizontal UV span u1..u2 in font.uvCoords,
 * times font.width and the control height, gives the glyph width. measureText sums these widths,
 * and updateMatrix stores the sum as the control width before building the matrix, so layout
 * matches drawing. init2 must run first, because it compiles the shaders, looks up their handles
 * and allocates the buffers that draw rewrites for each glyph.
 */
package in.bravebex.common.controls;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.Log;

import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextControl extends Control {
  private ResourcesManager.Font font = null;
  private int positionAttr = -1;
  private int tintUniform = -1;
  private int texCoordAttr = -1;
  private int textureUniform = -1;
  private int mvpUniform = -1;
  private FloatBuffer vertexBuffer = null;
  private FloatBuffer texCoordBuffer = null;
  private String text = null;

  /**
   * Unit quad in triangle-strip order. draw overwrites the x of the right corners (indices 3 and
   * 9) with the glyph width and the y of the top corners (indices 7 and 10) with height.
   */
  private float quadVertices[] = {
      0.0f , 0.0f , 0.0f, // Bottom Left
      1.0f , 0.0f , 0.0f, // Bottom Right
      0.0f , 1.0f , 0.0f, // Top Left
      1.0f , 1.0f , 0.0f  // Top Right
  };
  /**
   * Filled per glyph in draw with the glyph's u span and the full 0..1 v range.
   */
  private float quadTexCoords[] = new float[] {
      0.f,  1.f,
      1.f,  1.f,
      0.f,  0.f,
      1.f,  0.f
  };
  /**
   * RGB multiplies the texture color; alpha is replaced by the effective alpha on each draw.
   */
  private float tint[] = {1f, 1f, 1f, 1f};

  @Override
  public void init2() {
    Log.d("fftf", "init()");
    super.init2();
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

    // Direct buffers in native byte order, as GL requires: 12 floats for four xyz vertices and 8
    // floats for four uv pairs.
    ByteBuffer vb = ByteBuffer.allocateDirect(quadVertices.length*4);
    vb.order(ByteOrder.nativeOrder());
    vertexBuffer = vb.asFloatBuffer();

    ByteBuffer tb = ByteBuffer.allocateDirect(8*4);
    tb.order(ByteOrder.nativeOrder());
    texCoordBuffer = tb.asFloatBuffer();

    GLUtils.checkGlError("init");
    Log.d("fftf", "init end");
  }

  @Override
  protected void updateMatrix() {
    width = measureText();
    super.updateMatrix();
  }

  /**
   * Characters absent from font.name are skipped and add no width, the same as in draw. Example: a
   * glyph with u1 = 0.10 and u2 = 0.15 in a 512-wide font at height 0.2 adds 0.05 × 512 × 0.2 =
   * 5.12. Returns 0 for empty text or when there is no font.
   */
  public float measureText() {
    float w = 0;
    if (!TextUtils.isEmpty(text) && font != null) {
      for (int i = 0; i != text.length(); i++) {
        int idx = font.name.indexOf(text.charAt(i));
        if (idx >= 0) {
          float u1 = font.uvCoords[idx * 2];
          float u2 = font.uvCoords[idx * 2 + 1];
          w += (u2 - u1) * font.width;
        }
      }
    }
    return w * height;
  }

  @Override
  public void draw(float[] perspectiveMatrix, float[] viewMatrix, float[] prevModelViewProjection) {
    // This check uses the control's own alpha field, while the tint below uses the effective
    // alpha.
    if (!visible || alpha < 0.01f) {
      return;
    }
    if (!TextUtils.isEmpty(text) && programId != -1) {
      super.draw(perspectiveMatrix, viewMatrix, prevModelViewProjection);

      GLES20.glUseProgram(programId);

      GLUtils.checkGlError("glUseProgram, mShaderId: " + programId);

      // The quad height is set once per string; only the right edge changes per glyph.
      quadVertices[7] = quadVertices[10] = height;
      // Prepare the texture coordinates
      GLES20.glVertexAttribPointer(texCoordAttr, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
      GLES20.glEnableVertexAttribArray(texCoordAttr);

      // mvpMatrix = prevModelViewProjection × perspectiveMatrix × modelMatrix.
      Matrix.multiplyMM(modelViewMatrix, 0, perspectiveMatrix, 0, modelMatrix, 0);
      Matrix.multiplyMM(mvpMatrix, 0, prevModelViewProjection, 0, modelViewMatrix, 0);

      GLES20.glEnableVertexAttribArray(positionAttr);
      GLUtils.checkGlError("mPositionParam");

      GLES20.glUniformMatrix4fv(mvpUniform, 1, false, mvpMatrix, 0);

      tint[3] = getEffectiveAlpha();
      GLES20.glUniform4fv(tintUniform, 1, tint, 0);

      // Enable alpha blending
      GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
      GLES20.glEnable(GLES20.GL_BLEND);

      // The font atlas is bound once on texture unit 0 and shared by every glyph in the string.
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, font.textureId);
      GLES20.glUniform1i(textureUniform, 0);


      for (int i = 0; i != text.length(); i++) {
        int idx = font.name.indexOf(text.charAt(i));
        if (idx >= 0) {
          float u1 = font.uvCoords[idx*2];
          float u2 = font.uvCoords[idx*2+1];
          // Same width formula as measureText, so the drawn string spans exactly the measured
          // width.
          float gaplength = (u2 - u1) * font.width * height;

          quadVertices[3] = quadVertices[9] = gaplength;

          // Both buffers are refilled and rewound to position 0 for each glyph, because GL reads
          // from the buffer's current position.
          vertexBuffer.clear();
          vertexBuffer.put(quadVertices);
          vertexBuffer.position(0);

          quadTexCoords[0] = u1;
          quadTexCoords[1] = 0;
          quadTexCoords[2] = u2;
          quadTexCoords[3] = 0;
          quadTexCoords[4] = u1;
          quadTexCoords[5] = 1;
          quadTexCoords[6] = u2;
          quadTexCoords[7] = 1;
          texCoordBuffer.clear();
          texCoordBuffer.put(quadTexCoords);
          texCoordBuffer.position(0);

          // Prepare the triangle coordinate data
          GLES20.glVertexAttribPointer(positionAttr, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
          GLES20.glVertexAttribPointer(texCoordAttr, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);

          GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

          // Advance to the next glyph
          Matrix.translateM(mvpMatrix, 0, gaplength, 0, 0);
          // translateM works in model space, so shifting by gaplength starts the next glyph at the
          // previous glyph's right edge. The new matrix must be uploaded before the next draw
          // call.
          GLES20.glUniformMatrix4fv(mvpUniform, 1, false, mvpMatrix, 0);
        }
      }

      GLES20.glDisableVertexAttribArray(texCoordAttr);

      GLUtils.checkGlError("drawing image");
    }
  }
}
