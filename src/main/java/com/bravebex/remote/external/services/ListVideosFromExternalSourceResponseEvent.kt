/*
 * Reply to a list-videos request, holding the original request, a status, and a video list and
 * error details that both default to null.
 */
package com.bravebex.remote.external.services

import com.bravebex.remote.external.ExternalVideoDescriptionItem

data class ListVideosFromExternalSourceResponseEvent(
    override val request: ListVideosFromExternalSourceRequestEvent,
    override val status: Int,
    val videos: List<ExternalVideoDescriptionItem>? = null,
    override val exceptionDetails: ExternalSourceError? = null
) : IExternalSourceResponseEvent<ListVideosFromExternalSourceRequestEvent>
