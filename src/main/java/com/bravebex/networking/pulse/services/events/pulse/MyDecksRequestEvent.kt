/*
 * Asks for the current user's decks and carries only a request identity.
 */
package com.bravebex.networking.pulse.services.events.pulse

class MyDecksRequestEvent(
    val requestIdentity: Int
)
