/*
 * Event pairing an integer type, named by the companion's three constants, with an Android Bundle
 * payload.
 */
package com.bravebex.basevr.events

import android.os.Bundle

class TutorialEvent(
    val type: Int,
    val data: Bundle
) {
    companion object {
        const val TUTORIAL_EVENT_START = 0
        const val TUTORIAL_EVENT_ACTION = 1
        const val TUTORIAL_EVENT_COMPLETE = 2
    }
}
