/*
 * Reports a result as a status int with an optional ShellManager and an int value; STATUS_ codes
 * run 0 to 4 and never overlap the RESULT_ codes (-3 to -1, 101).
 */
package com.bravebex.browser.events

import org.telrorio.content_shell.ShellManager

data class ChromiumResultEvent(
    val status: Int,
    val shellManager: ShellManager? = null,
    val value: Int = 0
) {
    companion object {
        const val RESULT_NONE = -1
        const val RESULT_ERROR_NETWORK = -2
        const val RESULT_ERROR_NOT_ENOUGH_SPACE = -3
        const val RESULT_SUCCESS = 101

        const val STATUS_LOADING = 0
        const val STATUS_LOADED = 1
        const val STATUS_ADDED = 2
        const val STATUS_REMOVED = 3
        const val STATUS_FAILED = 4
    }
}
