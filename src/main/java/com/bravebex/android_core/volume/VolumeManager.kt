/*
 * Exposes the music stream volume as a fraction of ApplicationConfiguration.maxAudioVolume,
 * reading and writing it through the shared audioManager.
 */
package com.bravebex.android_core.volume

import android.media.AudioManager
import com.bravebex.android_core.UsedInUnity
import com.bravebex.application.ApplicationConfiguration

@UsedInUnity
object VolumeManager {
    @JvmStatic
    var volume: Float
        get() {
            return ApplicationConfiguration.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) /
                    ApplicationConfiguration.maxAudioVolume.toFloat()
        }
        set(value) {
            // Scales the fraction and truncates toward zero, so 0.5 with a maximum of 15 sets 7;
            // flags 0 passes no flag.
            ApplicationConfiguration.audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                (ApplicationConfiguration.maxAudioVolume * value).toInt(),
                0
            )
        }
}
