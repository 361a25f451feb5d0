/*
 * Adds nullable error details to response events; the out variance lets a response for a narrower
 * request type be used as one for a wider type.
 */
package com.bravebex.remote.external.services

import com.bravebex.infrastructure.events.IRequestEvent
import com.bravebex.infrastructure.events.IResponseEvent

interface IExternalSourceResponseEvent<out T : IRequestEvent> : IResponseEvent<T> {

    val exceptionDetails: ExternalSourceError?
    companion object {
        val EXCEPTION_IN_EXTRENAL_SOURCE_SCRIPT = 1000
    }
}
