/*
 * Combines GeckoView's MediaElement.Delegate callbacks with an abstract API for reading playback
 * state, adjusting volume and mute, and issuing play, pause, seek and rate commands.
 */
package com.bravebex.browser.wrappers

import org.mozilla.geckoview.MediaElement

abstract class AbstractGeckoMediaWrapper: MediaElement.Delegate {
    abstract val currentTime: Double

    abstract val duration: Double

    abstract val readyState: Int

    abstract val videoId: Long

    abstract val loadProgress: Float

    /**
     * Volume and muted are the only writable properties here; all other state is read-only.
     */
    abstract var volume: Double

    abstract var muted: Boolean

    abstract val frameWidth: Float

    abstract val frameHeight: Float

    abstract fun getIsSeekable(): Boolean

    abstract val playbackState: Int

    abstract fun hasMetadata(): Boolean

    abstract fun play()

    abstract fun pause()

    abstract fun seek(time: Double)

    abstract fun setPlaybackRate(playbackRate: Double)
}
