/*
 * Carries the Facebook access token for FacebookLoginHandler to exchange.
 */
package com.bravebex.authentication.facebook.handlers

import com.bravebex.infrastructure.events.IRequestEvent

data class LoginFacebookRequestEvent(
		override val requestId: Int,
		val token: String
) : IRequestEvent
