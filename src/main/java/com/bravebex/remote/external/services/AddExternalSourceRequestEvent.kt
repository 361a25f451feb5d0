/*
 * Asks to store an external source; replaceExists, false by default, allows overwriting a source
 * with the same id.
 */
package com.bravebex.remote.external.services

import com.bravebex.infrastructure.events.IRequestEvent
import com.bravebex.remote.external.ExternalSource

data class AddExternalSourceRequestEvent(
        override val requestId: Int,
        val source: ExternalSource,
        val replaceExists: Boolean = false
) : IRequestEvent
