package com.bravebex.fulldiveauth.events

import com.bravebex.infrastructure.events.IResponseEvent

/**
 * On success permanentKey holds the bravebex provider id from the response, not the request's key.
 * On errors sessionId is "" and permanentKey is null.
 */
data class BravebexAuthResponseEvent(override val request: BravebexAuthRequestEvent, override val status: Int, val sessionId: String, val permanentKey: String?, val errorMessage: String? = null) :
    IResponseEvent<BravebexAuthRequestEvent>
