/*
 * Makes a thumbnail with a fresh LibVLC instance for each call. The raw frame bytes are copied
 * into an ARGB_8888 bitmap, which is saved as a JPEG into the app's private files directory. Calls
 * on one instance are serialised by lock. The LibVLC and Media objects are released in finally on
 * every exit path. Exceptions are logged and reported as false.
 */
package com.bravebex.video.components.thumbnail

import android.content.Context
import android.graphics.Bitmap
import com.bravebex.basevr.utils.FdLog
import java.io.File
import java.nio.ByteBuffer
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.LibrariesManager
import org.videolan.libvlc.Media
import org.videolan.libvlc.util.VLCUtil

class VlcThumbnailGenerator(val context: Context) : IThumbnailGenerator {

  private val lock = Any()

  @Suppress("DEPRECATION")
  override fun tryGenerateImage(pathToMedia: File, imageFileName: String, width: Int, height: Int): Boolean {
    synchronized(lock) {
      val path = pathToMedia.absolutePath
      var vlcToRelease: LibVLC? = null
      var mediaToRelease: Media? = null
      try {
        // If no LibVLC is created, the method returns false before anything exists that needs
        // releasing.
        val vlc = LibrariesManager.instance.createLibVLC() ?: return false
        vlcToRelease = vlc
        val media = Media(vlc, path)
        mediaToRelease = media
        media.parse()
        val thumbnail = VLCUtil.getThumbnail(media, width, height)
        if (thumbnail == null) {
          media.release()
          // Clearing the reference keeps finally from releasing the media a second time.
          mediaToRelease = null
          return false
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The buffer must hold at least width*height*4 bytes, or copyPixelsFromBuffer throws and
        // the catch returns false.
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(thumbnail))
        val stream = context.openFileOutput(imageFileName, Context.MODE_PRIVATE)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        stream.close()
        bitmap.recycle()
      } catch (exception: Exception) {
        FdLog.e("VlcThumbnailGenerator", exception)
        return false
      } finally {
        mediaToRelease?.release()
        vlcToRelease?.release()
      }
      return true
    }
  }
}
