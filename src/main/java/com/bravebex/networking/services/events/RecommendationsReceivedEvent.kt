/*
 * Delivers recommended resources and a status, passing request id zero to the base event; the list
 * defaults to empty.
 */
package com.bravebex.networking.services.events

import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.pulse.services.data.ResourceModel

class RecommendationsReceivedEvent(status: Int, val recommendations: List<ResourceModel> = emptyList()) : SocialBaseEvent(0, status)
