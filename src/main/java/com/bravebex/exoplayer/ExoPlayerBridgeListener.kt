/*
 * Declares the callbacks that a listener implements to receive player events: preparation,
 * readiness and reset, position discontinuities split by cause, repeat and shuffle mode changes,
 * rotation, loading, seeks, surface, errors and playback parameters. Declaring it only fixes the
 * method set; any implementer must supply every method.
 */
package com.bravebex.exoplayer

import com.bravebex.android_core.UsedInUnity

@UsedInUnity
interface ExoPlayerBridgeListener {
    fun onVideoPrepared()
    fun onSeekOccuredPositionDiscontinuity()
    fun onTimelineChanged()
    fun onSeekAdjustedPositionDiscontinuity()
    fun onPeriodChangedPositionDiscontinuity()
    fun onInternalPositionDiscontinuity()
    fun onAdvertisementEnterPositionDiscontinuity()
    fun onRepeatModeSetAll()
    /**
     * Each repeat mode has its own no-argument callback, not one callback with a mode value.
     */
    fun onRepeatModeSetOne()
    fun onRepeatModeSetOff()
    fun onVideoReset()
    /**
     * The error comes as text plus a plain Int type code.
     */
    fun onError(errorText: String, errorType: Int)
    fun onVideoEnded()
    fun onShuffleModeChanged(shuffleModeEnabled: Boolean)
    fun onUnappliedRotationChanged(unappliedRotation: Int)
    fun onPlayerReady()
    fun onLoadingChanged(loading: Boolean)
    fun onSeekProcessed()
    fun onSurfaceSet()
    fun onPlaybackParametersChanged(
        speed: Float,
        pitch: Float,
        skipSilence: Boolean
    )
}
