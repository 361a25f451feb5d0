/*
 * Keeps a libVLC instance and a parsed Media between open and close. close releases both and nulls
 * them, so a second close does nothing.
 */
package com.bravebex.local_video.utils

import com.bravebex.application.ApplicationConfiguration
import com.bravebex.local_video.data.nano.LocalVideo
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media

class FrameExtractor : AutoCloseable {
  private var libVLC: LibVLC? = null
  private var media: Media? = null

  fun open(path: String) {
    val vlc = LibVLC(ApplicationConfiguration.context)
    libVLC = vlc
    media = Media(vlc, path).apply { parse() }
  }

  override fun close() {
    libVLC?.release()
    media?.release()
    libVLC = null
    media = null
  }

  /**
   * Returns a fixed result, not panoramic with stereoMode 0, without reading the opened media.
   */
  fun detect(): LocalVideo.RecognizerResult {
    return LocalVideo.RecognizerResult().apply {
      isPanoramic = false
      stereoMode = 0
    }
  }
}
