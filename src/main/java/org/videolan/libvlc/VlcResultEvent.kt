/*
 * Event posted on EventBus for native library loading; status means loading, loaded or failed, and
 * value carries progress or a result code.
 */
package org.videolan.libvlc

data class VlcResultEvent(val status: Int, val value: Int = 0) {
    companion object {

        const val RESULT_SUCCESS = 101

        const val RESULT_ERROR_NETWORK = -2
        const val RESULT_ERROR_NOT_ENOUGH_SPACE = -3
        const val RESULT_NONE = -1

        const val STATUS_LOADING = 0
        const val STATUS_LOADED = 1
        const val STATUS_FAILED = 4
    }
}
