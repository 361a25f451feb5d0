/*
 * Groups the stream references available for one external video.
 */
package com.bravebex.remote.external

data class ExternalVideoData(
    val streamReferences: List<VideoStreamReference>
)
