/*
 * Maps a media file to a JPEG thumbnail in the app's files directory and generates it when it is
 * missing or when skipCache is set. sanitizePath turns the media path into a flat file name. The
 * generators are tried in list order, and the first success wins. Every generation runs under
 * syncObj, so one keeper runs one generation at a time.
 */
package com.bravebex.video.components.thumbnail

import android.content.Context
import com.bravebex.infrastructure.FdLog
import java.io.File

class LocalVideoThumbnailKeeper(val context: Context, val thumbnailGenerators: List<IThumbnailGenerator>) {

  companion object {
    private val className = LocalVideoThumbnailKeeper::class.java.name
    val TAG = className
  }

  val syncObj = Any()

  private fun generateThumbnail(file: File, thumbnailPath: String, width: Int, height: Int) {
    // any stops at the first generator that returns true, so later generators run only after
    // earlier ones fail.
    val success = thumbnailGenerators.any { it.tryGenerateImage(file, thumbnailPath, width, height) }
    if (!success) {
      FdLog.e(className, "Cannot generate thumbnail for path ${file.absolutePath}")
    }
  }

  fun getThumbnailPathByMediaPath(mediaPath: File): String {
    return sanitizePath(mediaPath.absolutePath)
  }

  fun getTumbnail(path: File, width: Int, height: Int, skipCache: Boolean = false) : String {
    val thumbnailPath = getThumbnailPathByMediaPath(path)
    val thumbnailFile = context.filesDir.resolve(thumbnailPath)

    // The existence check runs outside the lock, so two callers can both regenerate the same file,
    // one after the other.
    if (!thumbnailFile.exists() || skipCache) {
      synchronized(syncObj) {
        generateThumbnail(path, thumbnailPath, width, height)
      }
    }

    // The path is returned whether generation succeeded or not.
    return thumbnailFile.absolutePath
  }

  fun sanitizePath(path: String): String {
    var result = path
    // Slashes are replaced too, so "/sdcard/My Video.mp4" becomes "_sdcard_My_Video.mp4.jpg".
    result = result.replace("[^a-zA-Z0-9.-]".toRegex(), "_")
    if (result.length > 123) {
      if (result.startsWith("/") || result.startsWith(".")) {
        result = result.substring(1)
      }
      result = result.takeLast(113)
      if (result.startsWith(".")) {
        result = "_${result.takeLast(116)}"
      }
      // The original path's hash keeps long names apart when their last 113 characters match. The
      // result is at most 128 characters including ".jpg".
      var hashCode = path.hashCode().toString()
      if(hashCode.length > 10) {
        hashCode = hashCode.takeLast(10)
      }
      result = "$result$hashCode"
    } else if (result.startsWith("/")) {
      result = result.substring(1)
    }

    result += ".jpg"

    return result
  }
}
