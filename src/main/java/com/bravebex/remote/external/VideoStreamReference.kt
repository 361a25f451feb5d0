/*
 * A video stream URL with an optional audio URL, a quality and a default flag.
 */
package com.bravebex.remote.external

data class VideoStreamReference(
    val videoStreamUrl: String,
    val audioStreamUrl: String?,
    val quality: Int,
    val default: Boolean?
)
