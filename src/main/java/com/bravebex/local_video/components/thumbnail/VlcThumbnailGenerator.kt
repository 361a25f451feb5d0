/*
 * Makes a thumbnail through libVLC. Each call creates its own LibVLC and Media, parses the media,
 * asks VLCUtil for a raw preview at the requested size and stores it. Calls on one instance are
 * serialized by a lock, and the finally block releases both objects on success, early return or
 * exception.
 */
package com.bravebex.local_video.components.thumbnail

import android.content.Context
import com.bravebex.android_core.storage.ThumbnailManager
import com.bravebex.basevr.utils.FdLog
import java.io.File
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.util.VLCUtil

class VlcThumbnailGenerator(val context: Context) : IThumbnailGenerator {
  private val lockObject = Any()

  override fun tryGenerateImage(pathToMedia: File, width: Int, height: Int, tumbnailPath: File): Boolean {
    synchronized(lockObject) {
      val path: String = pathToMedia.absolutePath

      var libVLC: LibVLC? = null
      var media: Media? = null

      try {
        libVLC = LibVLC(context)
        media = Media(libVLC, path).apply { parse() }
        // A null preview returns false, but the finally block still runs.
        val preview: ByteArray = VLCUtil.getThumbnail(media, width, height) ?: return false
        ThumbnailManager.storeThumbnail(width, height, preview, tumbnailPath)
      } catch (e: Exception) {
        FdLog.e("VlcThumbnailGenerator", e)
        return false
      } finally {
        media?.release()
        libVLC?.release()
      }
      return true
    }
  }

}
