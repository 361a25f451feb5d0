/*
 * Requests the streams URL of one video, identified by videoId, from a stored external source.
 */
package com.bravebex.remote.external.services

import com.bravebex.infrastructure.events.IRequestEvent

data class GetVideoFromExternalSourceRequestEvent(
        override val requestId: Int,
        val externalSourceId: String,
        val videoId: String
) : IRequestEvent
