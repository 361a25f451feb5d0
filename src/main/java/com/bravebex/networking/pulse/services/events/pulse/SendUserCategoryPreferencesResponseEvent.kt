/*
 * Holds the whole original request instead of only its id, so handlers can read requestId and
 * categories from the request together with the integer status.
 */
package com.bravebex.networking.pulse.services.events.pulse

import com.bravebex.infrastructure.events.IResponseEvent

class SendUserCategoryPreferencesResponseEvent(
    override val request: SendUserCategoryPreferencesRequestEvent,
    override val status: Int
)
    : IResponseEvent<SendUserCategoryPreferencesRequestEvent>
