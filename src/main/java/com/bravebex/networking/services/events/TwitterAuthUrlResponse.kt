/*
 * Response event carrying the auth URL and request token, both empty by default.
 */
package com.bravebex.networking.services.events

import com.bravebex.networking.events.SocialBaseEvent

class TwitterAuthUrlResponse(requestId: Int, status: Int, val authUrl: String = "", val requestToken: String = "") : SocialBaseEvent(requestId, status)
