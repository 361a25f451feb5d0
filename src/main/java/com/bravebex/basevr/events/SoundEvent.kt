/*
 * Event carrying an integer soundId; companion constants name the ids 0, 1 and 2.
 */
package com.bravebex.basevr.events

class SoundEvent(val soundId: Int) {
    companion object {
        const val SOUND_CLICK = 0
        const val SOUND_CLICK2 = 1
        const val SOUND_CAMERA_CLICK = 2
    }
}
