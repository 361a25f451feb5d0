/*
 * Passes request id, status and bundle to the base event and keeps the added deck; @JvmOverloads
 * gives Java the shorter constructors.
 */
package com.bravebex.networking.services.events

import android.os.Bundle

import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.model.UserDeckModel

class SocialAddDeckResultEvent @JvmOverloads constructor(
        requestId: Int,
        status: Int,
        bundle: Bundle? = null,
        val deck: UserDeckModel? = null
) : SocialBaseEvent(requestId, status, bundle)
