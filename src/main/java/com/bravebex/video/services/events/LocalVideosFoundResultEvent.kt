package com.bravebex.video.services.events

import com.bravebex.video.services.data.LocalVideoFileData

/**
 * The videos a FindLocalVideosRequestEvent found, possibly none.
 */
class LocalVideosFoundResultEvent(val request: FindLocalVideosRequestEvent, val videos: List<LocalVideoFileData>)
