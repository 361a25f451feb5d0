package com.bravebex.networking.pulse.services.events.pulse

import com.bravebex.infrastructure.events.IResponseEvent

/**
 * Both properties are private because public ones would clash with getStatus and getRequest.
 */
class SendUserCategoryPreferencesResponseEvent(
    private val request: SendUserCategoryPreferencesRequestEvent,
    private val status: Int
)
    : IResponseEvent<SendUserCategoryPreferencesRequestEvent> {
    override fun getStatus(): Int {
        return status
    }

    override fun getRequest(): SendUserCategoryPreferencesRequestEvent {
        return request
    }
}
