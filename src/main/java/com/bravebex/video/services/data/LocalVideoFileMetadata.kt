/*
 * Describes a video by title, thumbnail path, and duration defaulting to zero.
 */
package com.bravebex.video.services.data

data class LocalVideoFileMetadata constructor(
        val title: String,
        val duration: Long = 0,
        val pathToTumbnail: String)
