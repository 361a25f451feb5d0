package com.bravebex.fulldiveauth.events

import com.bravebex.infrastructure.events.IRequestEvent

/**
 * A null permanentKey makes the handler post to register/bravebex instead of auth/bravebex.
 */
data class BravebexAuthRequestEvent(override val requestId: Int, val permanentKey: String?) :
    IRequestEvent
