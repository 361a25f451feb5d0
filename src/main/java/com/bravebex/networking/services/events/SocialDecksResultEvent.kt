/*
 * Returns decks, their total and the collection parameters of the request; the base event always
 * gets a null bundle, and Java callers may omit decks and total.
 */
package com.bravebex.networking.services.events

import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.services.models.DeckModel
import com.bravebex.networking.services.network.ApiCollectionParameters

class SocialDecksResultEvent @JvmOverloads constructor(
        requestId: Int,
        status: Int,
        val requestParams: ApiCollectionParameters,
        val decks: List<DeckModel> = emptyList(),
        val total: Int = 0
) : SocialBaseEvent(requestId, status, null)
