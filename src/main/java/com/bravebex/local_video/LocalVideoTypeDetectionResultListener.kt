/*
 * Declares one callback, onResult, which carries no arguments and returns nothing.
 */
package com.bravebex.local_video

import com.bravebex.android_core.UsedInUnity

@UsedInUnity
interface LocalVideoTypeDetectionResultListener {
    fun onResult()
}
