/*
 * Request to list videos from one external source, named by string id, with paging set by a pager.
 */
package com.bravebex.remote.external.services

import com.bravebex.infrastructure.events.IRequestEvent
import com.bravebex.remote.external.PagerData

data class ListVideosFromExternalSourceRequestEvent(
    override val requestId: Int,
    val externalSourceId: String,
    val pager: PagerData
) : IRequestEvent
