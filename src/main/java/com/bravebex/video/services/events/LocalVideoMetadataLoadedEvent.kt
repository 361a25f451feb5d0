package com.bravebex.video.services.events

import com.bravebex.video.services.data.LocalVideoFileMetadata

/**
 * Metadata read for the video at pathToMedia.
 */
class LocalVideoMetadataLoadedEvent(val pathToMedia: String, val data: LocalVideoFileMetadata)
