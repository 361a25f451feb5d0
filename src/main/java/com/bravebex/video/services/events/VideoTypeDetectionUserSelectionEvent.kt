package com.bravebex.video.services.events

/**
 * The mode the user chose for the video at filePath.
 */
class VideoTypeDetectionUserSelectionEvent(val filePath: String, val mode: Int)
