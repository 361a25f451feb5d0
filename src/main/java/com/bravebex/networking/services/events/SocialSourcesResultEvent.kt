/*
 * Returns sources, their total and the collection parameters of the request; the base event always
 * gets a null bundle, and Java callers may omit sources and total.
 */
package com.bravebex.networking.services.events

import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.network.ApiCollectionParameters

class SocialSourcesResultEvent @JvmOverloads constructor(
        requestId: Int,
        status: Int,
        val requestParams: ApiCollectionParameters,
        val sources: List<SourceModel> = emptyList(),
        val total: Int = 0
) : SocialBaseEvent(requestId, status, null)
