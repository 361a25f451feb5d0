/*
 * Answers an add request with a status code. Besides the shared codes, SOURCE_ALREADY_EXISTS (read
 * through a getter) reports an id clash.
 */
package com.bravebex.remote.external.services

import com.bravebex.infrastructure.events.IResponseEvent

data class AddExternalSourceResponseEvent(override val request: AddExternalSourceRequestEvent,
                                          override val status: Int
) : IResponseEvent<AddExternalSourceRequestEvent> {

    companion object {
        private var sourceAlreadyExistsCode = 1000
        val SOURCE_ALREADY_EXISTS: Int
            get() = sourceAlreadyExistsCode
    }
}
