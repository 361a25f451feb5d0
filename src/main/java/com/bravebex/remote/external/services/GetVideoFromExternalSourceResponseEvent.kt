/*
 * Reply to a get-video request, holding the original request, an integer status, and video data
 * and error details that both default to null.
 */
package com.bravebex.remote.external.services

import com.bravebex.remote.external.ExternalVideoData

data class GetVideoFromExternalSourceResponseEvent(
    override val request: GetVideoFromExternalSourceRequestEvent,
    override val status: Int,
    val externalVideoData: ExternalVideoData? = null,
    override val exceptionDetails: ExternalSourceError? = null
) : IExternalSourceResponseEvent<GetVideoFromExternalSourceRequestEvent>
