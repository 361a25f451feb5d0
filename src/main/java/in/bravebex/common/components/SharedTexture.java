/*
 * Keeps one pending Bitmap and the GL texture made from it. Every method is synchronized, so a
 * bitmap handed over on one thread and uploaded on another never interleave. textureId is -1
 * whenever no texture exists.
 */
package in.bravebex.common.components;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import in.bravebex.common.opengl.GLUtils;

public class SharedTexture {
  public int textureId = -1;
  public Bitmap bitmap = null;

  /**
   * Recycles any earlier bitmap that was never uploaded before storing the new one, so only the
   * latest pending bitmap survives.
   */
  public synchronized void setBitmap(final Bitmap bitmap) {
    try {
      if (this.bitmap != null && !this.bitmap.isRecycled()) {
        this.bitmap.recycle();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  this.bitmap = bitmap;
  }

  /**
   * Needs a current GL context. The bitmap is recycled and dropped after upload, so repeat calls
   * keep the same id. A recycled bitmap leaves textureId at -1.
   */
  public synchronized int uploadTexture(){
    if (bitmap != null) {
      deleteTexture();
      if (!bitmap.isRecycled()) {
        try {
          textureId = GLUtils.loadTexture(bitmap);
          bitmap.recycle();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        bitmap = null;
      }
    }
    return textureId;
  }

  public synchronized void deleteTexture(){
    if (textureId != -1) {
      GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }
    textureId = -1;
  }
}
