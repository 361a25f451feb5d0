/*
 * Caches the state of one GeckoView MediaElement and forwards playback commands to it. The
 * constructor registers the wrapper as the element's delegate, so each change callback writes the
 * matching private field, and the getters then return those cached values. Commands such as play,
 * pause, seek, volume, mute and rate are launched as coroutines on the main dispatcher, and they
 * return before the element acts on them. The IsDead flag is checked at the start of every command
 * and most getters; when it is set, commands do nothing and those getters return zero or false.
 */
package com.bravebex.browser.wrappers

import com.bravebex.basevr.utils.FdLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.mozilla.geckoview.MediaElement

class GeckoMediaWrapper(val mediaElement: MediaElement) : AbstractGeckoMediaWrapper() {
    companion object {
        val TAG = "GeckoMediaWrapper"
    }

    /**
     * When true, commands return at once without launching a coroutine, and the state getters
     * other than videoId report zero or false instead of cached values.
     */
    var IsDead: Boolean = false

    /**
     * These cached fields are written only by the delegate callbacks below; until the first
     * matching callback arrives they hold zero or false.
     */
    private var _playBackRate: Double = 0.0
    private var _isMuted: Boolean = false
    private var _volume: Double = 0.0
    private var _duration: Double = 0.0
    private var _frameWidth: Float = 0.0f
    private var _frameHeight: Float = 0.0f
    private var _isSeekable: Boolean = false
    private var _readyState: Int = 0
    private var _currentTime: Double = 0.0
    private var _playbackState: Int = 0
    private var _loadProgress: Float = 0.0f
    private var _hasMetadata: Boolean = false

    init {
        // Without this registration no callbacks arrive, and every getter keeps returning its
        // initial default.
        mediaElement.delegate = this
        // initial playback state until the first state change arrives
        _playbackState = 8
    }

    override fun onReadyStateChange(mediaElement: MediaElement, readyState: Int) {
        super.onReadyStateChange(mediaElement, readyState)
        _readyState = readyState
    }

    override fun onVolumeChange(mediaElement: MediaElement, volume: Double, muted: Boolean) {
        super.onVolumeChange(mediaElement, volume, muted)
        _volume = volume
        _isMuted = muted
    }

    /**
     * This is the only place that sets _hasMetadata and _isSeekable, so seek() cannot reach the
     * element before metadata has been reported.
     */
    override fun onMetadataChange(mediaElement: MediaElement, metaData: MediaElement.Metadata) {
        super.onMetadataChange(mediaElement, metaData)
        _hasMetadata = true
        _duration = metaData.duration
        _frameWidth = metaData.width.toFloat()
        _frameHeight = metaData.height.toFloat()
        _isSeekable = metaData.isSeekable
    }

    override fun onTimeChange(mediaElement: MediaElement, time: Double) {
        super.onTimeChange(mediaElement, time)
        _currentTime = time
    }

    override fun onPlaybackRateChange(mediaElement: MediaElement, rate: Double) {
        super.onPlaybackRateChange(mediaElement, rate)
        _playBackRate = rate
    }

    /**
     * Codes 0 through 4 each get their own log line and any other code logs "Unknown error"; no
     * cached state is changed here.
     */
    override fun onError(mediaElement: MediaElement, errorCode: Int) {
        super.onError(mediaElement, errorCode)

        when(errorCode) {
            0 -> {
                FdLog.e(TAG, "MediaElement got empty response")
            }

            1 -> {
                FdLog.e(TAG, "MediaElement aborted")
            }

            2 -> {
                FdLog.e(TAG, "MediaElement failed to load due to network error")
            }

            3 -> {
                FdLog.e(TAG, "MediaElement failed to decode")
            }

            4 -> {
                FdLog.e(TAG, "MediaElement has unsupported type")
            }

            else -> {
                FdLog.e(TAG, "Unknown error")
            }
        }
    }

    override fun onPlaybackStateChange(mediaElement: MediaElement, mediaState: Int) {
        super.onPlaybackStateChange(mediaElement, mediaState)
        _playbackState = mediaState
    }

    /**
     * A totalBytes of 0 counts as fully loaded (1.0) so the ratio never divides by zero; otherwise
     * 512 loaded of 2048 total gives 0.25.
     */
    override fun onLoadProgress(mediaElement: MediaElement, progressInfo: MediaElement.LoadProgressInfo) {
        super.onLoadProgress(mediaElement, progressInfo)
        if (progressInfo.totalBytes == 0L) {
            _loadProgress = 1.0f

        } else {
            _loadProgress = 1.0f * progressInfo.loadedBytes / progressInfo.totalBytes
        }
    }

    /**
     * Read directly from the element on each call rather than cached, and not gated by IsDead.
     */
    override val videoId: Long get() {
        return mediaElement.videoId
    }

    override fun play() {
        if (IsDead) {
            return
        }
        // The element is called on the main dispatcher, so play() may return before playback
        // actually starts.
        GlobalScope.launch(Dispatchers.Main) {
            mediaElement.play()
        }
    }

    override fun pause() {
        if (IsDead) {
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            mediaElement.pause()
        }
    }

    override fun seek(time: Double) {
        if (IsDead) {
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            // _isSeekable is read when the coroutine runs, not when seek() is called; before
            // metadata arrives it is false, and the request is only logged.
            if (_isSeekable) {
                mediaElement.seek(time)
            } else {
                FdLog.e(TAG, "media element is not seekable")
            }
        }
    }

    /**
     * The setter does not write _volume, so the getter keeps returning the old value until
     * onVolumeChange reports the change; muted behaves the same way.
     */
    override var volume: Double
        get() {
            if (IsDead) {
                return 0.0
            }
            return _volume
        }
        set(volume) {
            if (IsDead) {
                return
            }
            GlobalScope.launch(Dispatchers.Main) {
                mediaElement.setVolume(volume)
            }
        }

    override var muted: Boolean
        get() {
            if (IsDead) {
                return false
            }
            return _isMuted
        }
        set(muteState) {
            if (IsDead) {
                return
            }
            GlobalScope.launch(Dispatchers.Main) {
                mediaElement.setMuted(muteState)
            }
        }

    override fun setPlaybackRate(playbackRate: Double) {
        if (IsDead) {
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            mediaElement.setPlaybackRate(playbackRate)
        }
    }

    override val currentTime: Double get() {
        if (IsDead) {
            return 0.0
        }
        return _currentTime
    }

    override val duration: Double get() {
        if (IsDead) {
            return 0.0
        }
        return _duration
    }

    override val frameWidth: Float get() {
        if (IsDead) {
            return 0.0f
        }
        return _frameWidth
    }

    override val frameHeight: Float get() {
        if (IsDead) {
            return 0.0f
        }
        return _frameHeight
    }

    override fun getIsSeekable(): Boolean {
        if (IsDead) {
            return false
        }
        return _isSeekable
    }

    override val readyState: Int get() {
        if (IsDead) {
            return 0
        }
        return _readyState
    }

    /**
     * Outside the dead state, this returns the value set in init until the first
     * onPlaybackStateChange replaces it.
     */
    override val playbackState: Int get() {
        if (IsDead) {
            return 0
        }
        return _playbackState
    }

    override val loadProgress: Float get() {
        if (IsDead) {
            return 0.0f
        }
        return _loadProgress
    }

    /**
     * This stays false until onMetadataChange has run once, and it is never reset afterwards.
     */
    override fun hasMetadata(): Boolean {
        if (IsDead) {
            return false
        }
        return _hasMetadata
    }
}
