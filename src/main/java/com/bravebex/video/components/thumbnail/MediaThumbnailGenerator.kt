/*
 * Draws a video frame from ThumbnailUtils into a black width×height canvas, scaled to fit and
 * centred. It then writes the canvas as a JPEG into the app's private files directory under the
 * given name. success becomes true only after the JPEG is written and both bitmaps are recycled. A
 * null frame returns false.
 */
package com.bravebex.video.components.thumbnail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.media.ThumbnailUtils
import android.provider.MediaStore
import com.bravebex.infrastructure.safe
import java.io.File

class MediaThumbnailGenerator(val context: Context) : IThumbnailGenerator {
  override fun tryGenerateImage(pathToMedia: File, imageFileName: String, width: Int, height: Int): Boolean {
    var success = false
    safe {
      val frameBitmap = ThumbnailUtils.createVideoThumbnail(pathToMedia.absolutePath, MediaStore.Video.Thumbnails.MINI_KIND)
      if (frameBitmap != null) {
        // RGB_565 carries no alpha, and none is needed because the JPEG output has none.
        val target = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        val canvas = Canvas(target)
        canvas.drawColor(0xFF000000.toInt())

        // Fit the frame into the target size, keeping its aspect ratio
        var fitWidth = width
        // Integer maths rounds down. A 320×240 frame in 200×200 gives fitHeight 150 and top 25, so
        // the bars are above and below. A 240×320 frame overflows, so it is refit to 150×200 with
        // left 25.
        var fitHeight = fitWidth * frameBitmap.height / frameBitmap.width
        if (fitHeight > height) {
          fitHeight = height
          fitWidth = fitHeight * frameBitmap.width / frameBitmap.height
        }
        val left = (width - fitWidth) / 2
        val top = (height - fitHeight) / 2
        val rectFrom = Rect(0, 0, frameBitmap.width, frameBitmap.height)
        val rectTo = Rect(left, top, fitWidth + left, fitHeight + top)
        canvas.drawBitmap(frameBitmap, rectFrom, rectTo, null)

        // This writes to the same files-directory name that the keeper resolves.
        val stream = context.openFileOutput(imageFileName, Context.MODE_PRIVATE)
        target.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        stream.close()
        frameBitmap.recycle()
        target.recycle()
        success = true
      }
    }
    return success
  }
}
