/*
 * Builds a fixed-size video thumbnail by taking one frame from the platform's ThumbnailUtils,
 * scaling it to fit inside the requested size while keeping its aspect ratio, and centring it on a
 * black RGB_565 canvas that ThumbnailManager stores. The result turns true only after storing
 * finishes.
 */
package com.bravebex.local_video.components.thumbnail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.media.ThumbnailUtils
import android.provider.MediaStore
import com.bravebex.android_core.storage.ThumbnailManager
import com.bravebex.framework.suppressException
import java.io.File

class MediaThumbnailGenerator(val context: Context) : IThumbnailGenerator {
  override fun tryGenerateImage(pathToMedia: File, width: Int, height: Int, tumbnailPath: File): Boolean {
    var result = false
    suppressException {
      val thumb = ThumbnailUtils.createVideoThumbnail(pathToMedia.absolutePath, MediaStore.Video.Thumbnails.MINI_KIND)
      if (thumb != null) {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)

        val dWidth: Int
        val dHeight: Int

        // Picks the side that limits the fit, using integer division. For a 512x384 frame and a
        // 200x100 target, 384*200/512 = 150 > 100, so height limits: dWidth = 133, dHeight = 100,
        // l = 33, t = 0.
        if (thumb.height * width / thumb.width > height) {
          dWidth = thumb.width * height / thumb.height
          dHeight = height

        } else {
          dWidth = width
          dHeight = thumb.height * width / thumb.width
        }

        val l = (width - dWidth) / 2
        val t = (height - dHeight) / 2

        canvas.drawBitmap(thumb, Rect(0, 0, thumb.width, thumb.height), Rect(l, t, l + dWidth, t + dHeight), null)
        // The source frame is no longer needed once drawn.
        thumb.recycle()
        ThumbnailManager.storeThumbnail(bitmap, tumbnailPath)
        result = true
      }
    }
    return result
  }
}
