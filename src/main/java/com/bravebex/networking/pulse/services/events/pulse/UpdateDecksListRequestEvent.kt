/*
 * Carries decks to keep and decks to remove as two separate lists under one request identity.
 */
package com.bravebex.networking.pulse.services.events.pulse

import com.bravebex.networking.model.UserDeckModel

class UpdateDecksListRequestEvent(
    val requestIdentity: Int,
    val decks: List<UserDeckModel>,
    val decksToRemove: List<UserDeckModel>
)
