/*
 * Request to search one external source's videos by a query string, with the same source id and
 * pager fields as the list request.
 */
package com.bravebex.remote.external.services

import com.bravebex.infrastructure.events.IRequestEvent
import com.bravebex.remote.external.PagerData

data class SearchVideosFromExternalSourceRequestEvent(
    override val requestId: Int,
    val externalSourceId: String,
    val query: String,
    val pager: PagerData
) : IRequestEvent
