/*
 * Passes request id, status and bundle to the base event and keeps the added source; @JvmOverloads
 * gives Java the shorter constructors.
 */
package com.bravebex.networking.services.events

import android.os.Bundle

import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.services.models.sources.SourceModel

class SocialAddSourceResultEvent @JvmOverloads constructor(
        requestId: Int,
        status: Int,
        bundle: Bundle? = null,
        val source: SourceModel? = null
) : SocialBaseEvent(requestId, status, bundle)
