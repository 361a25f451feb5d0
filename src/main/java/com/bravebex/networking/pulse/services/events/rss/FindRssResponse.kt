/*
 * Reply to a FindRssRequest, pairing the original request and a status code with the text sources
 * that were found.
 */
package com.bravebex.networking.pulse.services.events.rss

import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.networking.services.models.sources.TextSourceModel

class FindRssResponse(
        override val request: FindRssRequest,
        override val status: Int,
        val sources: List<TextSourceModel>
) : IResponseEvent<FindRssRequest>
