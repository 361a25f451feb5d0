package com.bravebex.video.services.events

/**
 * Asks for the projection/stereo mode of the video at filePath, read at width by height.
 */
class VideoTypeDetectionRequestEvent(val filePath: String, val width: Int, val height: Int)
