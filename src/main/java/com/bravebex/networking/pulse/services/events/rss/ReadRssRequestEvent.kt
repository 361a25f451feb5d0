/*
 * Request event naming an rss feed url to read, carrying an id and a priority that defaults to
 * zero.
 */
package com.bravebex.networking.pulse.services.events.rss

import com.bravebex.infrastructure.concurrent.Prioritized
import com.bravebex.infrastructure.events.IRequestEvent

class ReadRssRequestEvent(
        override val requestId: Int,
        val rssUrl: String,
        override val priority: Int = 0
) : IRequestEvent, Prioritized
