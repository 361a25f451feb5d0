/*
 * Request event asking for rss sources at a url, carrying an id and a priority that defaults to
 * zero.
 */
package com.bravebex.networking.pulse.services.events.rss

import com.bravebex.infrastructure.concurrent.Prioritized
import com.bravebex.infrastructure.events.IRequestEvent

class FindRssRequest(
        override val requestId: Int,
        val url: String,
        override val priority: Int = 0
) : IRequestEvent, Prioritized
