/*
 * Carries the outcome of an external video search: the originating request, a status code, and
 * optionally the found videos or error details.
 */
package com.bravebex.remote.external.services

import com.bravebex.remote.external.ExternalVideoDescriptionItem

data class SearchVideosFromExternalSourceResponseEvent(
        override val request: SearchVideosFromExternalSourceRequestEvent,
        override val status: Int,
        val videos: List<ExternalVideoDescriptionItem>? = null,
        override val exceptionDetails: ExternalSourceError? = null
) : IExternalSourceResponseEvent<SearchVideosFromExternalSourceRequestEvent>
