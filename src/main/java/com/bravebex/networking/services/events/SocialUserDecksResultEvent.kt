/*
 * Result event for a user decks query that adds an optional list of decks and a total count, which
 * defaults to zero.
 */
package com.bravebex.networking.services.events

import android.os.Bundle

import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.model.UserDeckModel

import java.util.ArrayList

class SocialUserDecksResultEvent @JvmOverloads constructor(requestId: Int, status: Int, bundle: Bundle? = null, val decks: ArrayList<UserDeckModel>? = null, val total: Int = 0) : SocialBaseEvent(requestId, status, bundle)
