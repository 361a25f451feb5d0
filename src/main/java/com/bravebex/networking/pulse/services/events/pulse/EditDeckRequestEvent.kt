/*
 * Asks to edit a user deck and tags the request with an identity.
 */
package com.bravebex.networking.pulse.services.events.pulse

import com.bravebex.networking.model.UserDeckModel

class EditDeckRequestEvent(
    val requestIdentity: Int,
    val deck: UserDeckModel
)
