/*
 * Listener contract with a single callback for the end of a video.
 */
package com.bravebex.local_video.wrappers

interface IVlcPlayerListener {
    fun onVideoEnded()
}
