package com.bravebex.networking.pulse.services.events.pulse

import com.bravebex.infrastructure.events.IRequestEvent

/**
 * requestId is private because a public property would clash with getRequestId.
 */
class SendUserCategoryPreferencesRequestEvent(
    private val requestId: Int,
    val categories: List<String>
)
    : IRequestEvent {
    override fun getRequestId(): Int {
        return requestId
    }
}
