package com.bravebex.authentication.facebook.handlers

import com.bravebex.infrastructure.events.IResponseEvent

/**
 * From FacebookLoginHandler, bravebexToken is non-null only when status is SUCCESS.
 */
data class LoginFacebookResponseEvent(
		override val request: LoginFacebookRequestEvent,
		override val status: Int,
		val bravebexToken: String?
) : IResponseEvent<LoginFacebookRequestEvent>
