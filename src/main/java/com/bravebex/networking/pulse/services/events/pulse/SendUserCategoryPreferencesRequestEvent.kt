/*
 * Sends a list of category strings and exposes its id through IRequestEvent.
 */
package com.bravebex.networking.pulse.services.events.pulse

import com.bravebex.infrastructure.events.IRequestEvent

class SendUserCategoryPreferencesRequestEvent(
    override val requestId: Int,
    val categories: List<String>
)
    : IRequestEvent
