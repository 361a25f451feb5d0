package com.bravebex.exoplayer

import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Looper
import android.view.Surface
import com.bravebex.android_core.Logger
import com.bravebex.android_core.UsedInUnity
import com.bravebex.application.ApplicationConfiguration
import com.bravebex.basevr.utils.FdLog
import com.bravebex.external_texture.ExternalTextureConfiguration
import com.bravebex.external_texture.ExternalTextureHandle
import com.bravebex.external_texture.SurfaceTextureListener
import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy
import com.google.android.exoplayer3.C
import com.google.android.exoplayer3.DefaultRenderersFactory
import com.google.android.exoplayer3.ExoPlaybackException
import com.google.android.exoplayer3.PlaybackParameters
import com.google.android.exoplayer3.Player
import com.google.android.exoplayer3.RenderersFactory
import com.google.android.exoplayer3.SimpleExoPlayer
import com.google.android.exoplayer3.drm.DrmInitData
import com.google.android.exoplayer3.drm.DrmSession
import com.google.android.exoplayer3.drm.DrmSessionManager
import com.google.android.exoplayer3.drm.ErrorStateDrmSession
import com.google.android.exoplayer3.drm.ExoMediaCrypto
import com.google.android.exoplayer3.drm.UnsupportedDrmException
import com.google.android.exoplayer3.source.MediaSource
import com.google.android.exoplayer3.source.MergingMediaSource
import com.google.android.exoplayer3.source.ProgressiveMediaSource
import com.google.android.exoplayer3.source.TrackGroupArray
import com.google.android.exoplayer3.source.hls.HlsMediaSource
import com.google.android.exoplayer3.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer3.trackselection.DefaultTrackSelector
import com.google.android.exoplayer3.trackselection.TrackSelectionArray
import com.google.android.exoplayer3.upstream.DataSource
import com.google.android.exoplayer3.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer3.util.Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@UsedInUnity
class ExoPlayerBridge(
        private val pool: ExternalTexturesPoolWrapperObject,
        private val proxy: ITextureIdListenerWrapperProxy,
        private val connectedListener: ExoPlayerBridgeListener
) : SurfaceTextureListener, Player.EventListener {
    private val dataSourceFactory: DataSource.Factory
    private val trackSelector: DefaultTrackSelector
    private var exoPlayer: SimpleExoPlayer? = null
    private lateinit var surfaceTexture: SurfaceTexture
    private var textureHandle: ExternalTextureHandle? = null
    private var videoReady: Boolean = false
    private var playerState  =Player.STATE_IDLE
    private var seekPositionAfterPrepare = 0L
    private var screenWidth = 0
    private var screenHeight = 0
    private var videoDuration = 0L
    private var lastPosition = 0L
    private var isReady = false
    private var _isPlaying = false

    // DRM-protected content is not supported: every session request ends in an error state
    private val drmSessionManager: DrmSessionManager<ExoMediaCrypto> = object : DrmSessionManager<ExoMediaCrypto> {
        override fun acquireSession(playbackLooper: Looper, drmInitData: DrmInitData): DrmSession<ExoMediaCrypto>? {
            return ErrorStateDrmSession(DrmSession.DrmSessionException(UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME)))
        }

        override fun canAcquireSession(drmInitData: DrmInitData): Boolean {
            return false
        }

        override fun getExoMediaCryptoType(drmInitData: DrmInitData): Class<ExoMediaCrypto>? {
            return null
        }
    }

    override fun ready(surfaceTexture: SurfaceTexture) {
        // Play calls need this texture to attach a video surface. onSurfaceSet signals that
        // playback can now be started.
        this.surfaceTexture = surfaceTexture
        connectedListener.onSurfaceSet()
    }

    private fun playMedia(mediaSource: MediaSource) {
        exoPlayer?.prepare(mediaSource)
        // Resets the state before the readiness loop starts, so isBuffering and isPlaying don't
        // report the previous player's state. The play request stands until a pause replaces it.
        playerState = Player.STATE_IDLE
        _isPlaying = true
        lastPosition = 0L
        val started = exoPlayer
        GlobalScope.launch(Dispatchers.Main) {
            videoDuration = 0L
            val player = exoPlayer ?: return@launch
            if (player !== started) return@launch

            // Wait until the player is ready and reports a known duration, or an unset one for a
            // live stream. A replaced or failed player ends the wait.
            while (!videoReady || videoDuration <= 0) {
                delay(100)
                if (exoPlayer !== player || player.playbackError != null) {
                    return@launch
                }
                if (videoReady && player.duration > 0) {
                    videoDuration = player.duration
                }
                if (videoReady && player.duration == C.TIME_UNSET) {
                    break
                }
            }

            isReady = true
            connectedListener.onPlayerReady()

            // This resumes a switched stream where it left off. It seeks before playWhenReady is
            // set, so playback starts at the new position. A value of 0 skips the seek.
            if (seekPositionAfterPrepare > 0) {
                player.seekTo(seekPositionAfterPrepare)
            }

            player.playWhenReady = _isPlaying
        }
    }

    private fun playCompositeInternal(videoUrl: String?, audioUrl: String?, width: Int, height: Int, seekAfterPrepare: Long = 0) {
        if (exoPlayer != null) {
            cleanUpImmediate()
        }
        // Throws a NullPointerException on a null videoUrl. Its callers post it to the main
        // thread.
        val type = Util.inferContentType(videoUrl!!)
        // This only logs. The source choice below checks for HLS first, so an HLS URL ignores
        // audioUrl, and DASH or SmoothStreaming URLs go to the progressive or merging branch.
        when (type) {
            C.TYPE_DASH -> Logger.d("dash found")
            C.TYPE_SS -> Logger.d("smooth streaming found")
            C.TYPE_HLS -> Logger.d("hls found")
            C.TYPE_OTHER -> Logger.d("trivial stream found")
        }

        val renderersFactory: RenderersFactory = DefaultRenderersFactory(ApplicationConfiguration.context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
        exoPlayer = SimpleExoPlayer.Builder(ApplicationConfiguration.context, renderersFactory)
                .setTrackSelector(trackSelector).build()

        try {
            // If ready() has not yet supplied the texture, the lateinit access throws. That is
            // caught and logged here, and the player then has no video surface.
            exoPlayer?.setVideoSurface(Surface(surfaceTexture))
        } catch (e: Exception) {
            Logger.e("playCompositeInternal ::: ERROR! ::: ${e.message}")
        }

        exoPlayer?.addListener(this)
        seekPositionAfterPrepare = seekAfterPrepare
        screenWidth = width
        screenHeight = height
        exoPlayer?.playWhenReady = false
        videoReady = false
        val uri = videoUrl
        val type2 = Util.inferContentType(uri)

        val mediaSource: MediaSource = when {
            type2 == C.TYPE_HLS -> {
                getHLSMedia(uri)
            }
            audioUrl == null -> {
                getProgressiveMedia(uri)
            }
            else -> {
                getCompositeMedia(uri, audioUrl)
            }
        }

        playMedia(mediaSource)
    }

    fun cleanUp() {
        GlobalScope.launch(Dispatchers.Main) {
            cleanUpImmediate()
        }
    }

    /**
     * Clears the flags before release, so the getters never report playing or prepared for a
     * released player.
     */
    private fun cleanUpImmediate() {
        _isPlaying = false
        videoReady = false
        isReady = false
        playerState  = Player.STATE_IDLE
        exoPlayer?.playWhenReady = false
        exoPlayer?.release()
        exoPlayer = null
    }

    private fun getProgressiveMedia(url: String?): ProgressiveMediaSource {
        return ProgressiveMediaSource.Factory(dataSourceFactory)
                .setDrmSessionManager(drmSessionManager)
                .createMediaSource(Uri.parse(url))
    }

    private fun getCompositeMedia(url: String?, audioUrl: String): MergingMediaSource {
        return MergingMediaSource(getProgressiveMedia(url), getProgressiveMedia(audioUrl))
    }

    private fun playHLSInternal(hlsUrl: String?, width: Int, height: Int, seekAfterPrepare: Long = 0) {
        GlobalScope.launch(Dispatchers.Main) {
            if (exoPlayer != null) {
                cleanUpImmediate()
            }

            val renderersFactory: RenderersFactory = DefaultRenderersFactory(ApplicationConfiguration.context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
            exoPlayer = SimpleExoPlayer.Builder(ApplicationConfiguration.context, renderersFactory)
                    .setTrackSelector(trackSelector).build()

            try {
                exoPlayer?.setVideoSurface(Surface(surfaceTexture))
            } catch (e: Exception) {
                Logger.e("playHLSInternal ::: ERROR! ::: ${e.message}")
            }

            exoPlayer?.addListener(this@ExoPlayerBridge)
            seekPositionAfterPrepare = seekAfterPrepare
            screenWidth = width
            screenHeight = height
            exoPlayer?.playWhenReady = false
            videoReady = false

            val mediaSource = getHLSMedia(hlsUrl)
            playMedia(mediaSource)
        }
    }

    private fun getHLSMedia(url: String?): HlsMediaSource {
        return HlsMediaSource.Factory(dataSourceFactory)
                .setDrmSessionManager(drmSessionManager)
                .createMediaSource(Uri.parse(url))
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

    override fun onPlayerError(error: ExoPlaybackException) {
        // Falls back to a fixed text when the exception has no message, so onError always gets a
        // non-null string.
        val errorMessage = error.message ?: "Unknown ExoPlayer Player Error"

        connectedListener.onError(errorMessage, error.type)
    }

    override fun onTracksChanged(trackGroupArray: TrackGroupArray, trackSelectionArray: TrackSelectionArray) {}

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            val stateString = StringBuilder("state changed: ")
            when (playbackState) {
                Player.STATE_IDLE -> stateString.append("STATE IDLE")
                Player.STATE_BUFFERING -> stateString.append("STATE BUFFERING")
                Player.STATE_READY -> {
                    // videoReady is only set here. Only cleanUpImmediate and the play paths clear
                    // it, so later buffering does not reset it.
                    videoReady = true
                    stateString.append("STATE READY")
                }
                Player.STATE_ENDED -> {
                    connectedListener.onVideoEnded()
                    stateString.append("STATE ENDED")
                }
            }
            playerState = playbackState
            FdLog.d("ExoPlayerBridge", stateString.toString())
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        _isPlaying = isPlaying
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        connectedListener.onLoadingChanged(isLoading)
    }

    fun playHLS(hlsUrl: String?, width: Int, height: Int) {
        playHLSInternal(hlsUrl, width, height)
    }

    fun switchHLS(hlsUrl: String?, width: Int, height: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            // Reads the position on the main thread before playHLSInternal tears the old player
            // down. Without that, the seek target would come from the new player, which is at 0.
            val seekPosition = exoPlayer?.currentPosition ?: 0L
            playHLSInternal(hlsUrl, width, height, seekPosition)
        }
    }

    fun playComposite(videoUrl: String?, audioUrl: String?, width: Int, height: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            playCompositeInternal(videoUrl, audioUrl, width, height)
        }
    }

    fun switchComposite(videoUrl: String?, audioUrl: String?, width: Int, height: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            val seekPosition = exoPlayer?.currentPosition ?: 0L
            playCompositeInternal(videoUrl, audioUrl, width, height, seekPosition)
        }
    }

    fun destroyExoPlayer() {
        // cleanUp only posts the release to the main thread. The texture handle and proxy below
        // are recycled right away, before that release runs.
        cleanUp()
        textureHandle?.recycle()
        proxy.recycle()
    }

    @get:JvmName("getIsPlaying")
    @set:JvmName("setIsPlaying")
    var isPlaying: Boolean
        get() = _isPlaying && playerState  == Player.STATE_READY
        set(isPlaying) {
            // The comparison uses _isPlaying on the calling thread, while the change is applied
            // later on the main thread. Two quick calls with the same value can therefore both
            // pass. While buffering, _isPlaying is false but the player still means to play, so a
            // pause goes through.
            if (isPlaying == _isPlaying && (isPlaying || playerState != Player.STATE_BUFFERING)) {
                return
            }

            GlobalScope.launch(Dispatchers.Main) {
                exoPlayer?.playWhenReady = isPlaying
                // Set before onIsPlayingChanged confirms, so the getter reflects the request once
                // the state is READY.
                _isPlaying = isPlaying
            }
        }

    @get:JvmName("getIsBuffering")
    val isBuffering: Boolean
        get() = playerState  == Player.STATE_BUFFERING

    val isPrepared: Boolean
        get() = isReady

    val videoLength: Long
        get() = videoDuration

    fun getVolume(): Float {
        // Returns a constant 1f; the value given to setVolume is not stored here.
        return 1f
    }

    fun setVolume(volume: Float) {
        GlobalScope.launch(Dispatchers.Main) {
            exoPlayer?.volume = volume
        }
    }

    fun reset() {
        GlobalScope.launch(Dispatchers.Main) {
            exoPlayer?.seekTo(0)
        }
    }

    fun setTime(positionMs: Long) {
        GlobalScope.launch(Dispatchers.Main) {
            exoPlayer?.seekTo(positionMs)
        }
    }

    // Returns the last known position; the value is refreshed asynchronously on the main thread
    val currentTime: Long
        get() {
            // The first read after a start returns 0. Each later read returns the position fetched
            // by the read before it.
            GlobalScope.launch(Dispatchers.Main) {
                lastPosition = exoPlayer?.currentPosition ?: 0
            }

            return lastPosition
        }

    companion object {
        private val userAgent: String

        init {
            // Runs once, when the class is first loaded, so ApplicationConfiguration.context must
            // already be set by then.
            userAgent = Util.getUserAgent(ApplicationConfiguration.context, "Bravebex VR")
        }
    }

    init {
        dataSourceFactory = DefaultDataSourceFactory(ApplicationConfiguration.context, userAgent)
        // One selector is kept for the bridge's life and reused by every player built in the play
        // methods.
        trackSelector = DefaultTrackSelector(ApplicationConfiguration.context, AdaptiveTrackSelection.Factory())
        trackSelector.setParameters(DefaultTrackSelector.ParametersBuilder(ApplicationConfiguration.context))

        GlobalScope.launch(Dispatchers.Main) {
            // screenWidth and screenHeight are read when this coroutine runs, not at construction.
            // Unless a play call on the main thread ran first, both are still 0.
            textureHandle = pool.obtain(this@ExoPlayerBridge, proxy, ExternalTextureConfiguration(true, false, screenWidth, screenHeight))
        }
    }
}
