/*
 * Reports a detection status, one of the companion constants -1 to 2, plus an optional mode.
 */
package com.bravebex.video.services.events

class VideoTypeDetectionResultEvent(val status: Int, val mode: Int?) {

    companion object {

        const val STATUS_EMPTY = -1
        const val STATUS_LOADING = 0
        const val STATUS_LOADED = 1
        const val STATUS_FAILED = 2
    }
}
