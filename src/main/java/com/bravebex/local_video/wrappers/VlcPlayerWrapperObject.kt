/*
 * Plays a file through libVLC into an external texture taken from a pool at construction, passing
 * control and time queries to a lazily created MediaPlayer. The ready callback attaches VLC's
 * video output to the SurfaceTexture at the current texture size. playCurrentFile sets the audio
 * output and event listener, then starts playback. The listener records the track's size on
 * Playing, and rewinds and notifies on EndReached.
 */
package com.bravebex.local_video.wrappers

import android.graphics.SurfaceTexture
import com.bravebex.application.ApplicationConfiguration
import com.bravebex.basevr.utils.FdLog
import com.bravebex.external_texture.ExternalTextureConfiguration
import com.bravebex.external_texture.ExternalTextureHandle
import com.bravebex.external_texture.SurfaceTextureListener
import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.HWDecoderUtil

class VlcPlayerWrapperObject(pool: ExternalTexturesPoolWrapperObject, private val proxy: ITextureIdListenerWrapperProxy, private val vlcPlayerListener: IVlcPlayerListener) :
    AbstractVlcPlayerWrapperObject(pool, proxy), SurfaceTextureListener {

    private val libVLC: LibVLC by lazy { LibVLC(ApplicationConfiguration.context) }
    private val player: MediaPlayer by lazy { MediaPlayer(libVLC) }
    private var AOUT_AUDIOTRACK: Int = 0
    private val AOUT_OPENSLES = 1
    /**
     * Start equal to the size given to pool.obtain. The Playing event overwrites them with the
     * real track size, which only later ready calls use.
     */
    private var textureHeight: Int = 1152
    private var textureWidth: Int = 2048
    private val textureHandle: ExternalTextureHandle

    init {
        textureHandle = pool.obtain(this, proxy, ExternalTextureConfiguration(true, false, 2048, 1152))
    }

    override fun play() {
        player.play()
    }

    override fun pause() {
        player.pause()
    }

    override fun playing(): Boolean {
        return player.isPlaying
    }

    override fun duration(): Long {
        return player.length
    }

    override fun position(): Long {
        return player.time
    }

    /**
     * Sets an absolute time in milliseconds, not libVLC's fractional position.
     */
    override fun setPosition(position: Long) {
        player.setTime(position)
    }

    override fun playCurrentFile(filePath: String, isHls: Boolean) {

        player.setAudioOutput(getAout())
        player.setEventListener(mediaPlayerListener)
        player.setVolume(100)

        val media = Media(player.libVLC, filePath)
        // Enables VLC's faster, less exact seeking for this media.
        media.addOption(":input-fast-seek")
        media.let { vlcMedia ->
            player.media = vlcMedia
            player.play()
        }
    }

    override fun ready(surfaceTexture: SurfaceTexture) {
        val vlcVout = player.vlcVout
        // Detaches any earlier surface before resizing, so the output is not attached twice.
        vlcVout.detachViews()
        vlcVout.setWindowSize(textureWidth, textureHeight)
        surfaceTexture?.setDefaultBufferSize(textureWidth, textureHeight)
        vlcVout.setVideoSurface(surfaceTexture)
        vlcVout.attachViews()
    }

    override fun release() {
        player.apply {
            vlcVout.detachViews()
            val currentMedia = media
            // Listeners are cleared before stop, so no events reach mediaPlayerListener during
            // teardown.
            currentMedia?.setEventListener(null)
            setEventListener(null)
            stop()
            media = null
            currentMedia?.release()
            release()
        }
        // Texture and proxy go back only after the player has let go of the surface. The library
        // instance is released last because the player was built on it.
        textureHandle.recycle()
        proxy.recycle()
        libVLC.release()
    }

    /**
     * Only OPENSLES maps to the OpenSL ES module. AUDIOTRACK and any other device answer end up as
     * android_audiotrack.
     */
    private fun getAout(): String {
        val aout = when (HWDecoderUtil.getAudioOutputFromDevice()) {
            HWDecoderUtil.AudioOutput.AUDIOTRACK -> AOUT_AUDIOTRACK
            HWDecoderUtil.AudioOutput.OPENSLES -> AOUT_OPENSLES
            else -> -1
        }
        return when (aout) {
            AOUT_OPENSLES -> "opensles_android"
            else -> "android_audiotrack"
        }
    }

    private val mediaPlayerListener = MediaPlayer.EventListener { event ->
        when (event.type) {
            MediaPlayer.Event.EndReached -> {
                player.stop()
                // Rewinds after stopping, so a later play starts from the beginning.
                player.position = 0f
                vlcPlayerListener.onVideoEnded()
            }

            MediaPlayer.Event.Playing -> {
                // Volume is applied again on every Playing event.
                player.setVolume(100)

                // If there is no video track, the earlier dimensions stay as they were.
                player.currentVideoTrack?.let { videoTrack ->
                    textureWidth = videoTrack.width
                    textureHeight = videoTrack.height
                    FdLog.d("DISPLAY", "$textureWidth $textureHeight")
                } ?: FdLog.e("DISPLAY", "videoTrack is null somehow")
            }

            else -> {}
        }
    }
}
