/*
 * Result event for a deck update request, carrying only request id, status and an optional bundle.
 */
package com.bravebex.networking.services.events

import android.os.Bundle

import com.bravebex.networking.events.SocialBaseEvent

class SocialUpdateUserDecksResultEvent @JvmOverloads constructor(requestId: Int, status: Int, bundle: Bundle? = null) : SocialBaseEvent(requestId, status, bundle)
