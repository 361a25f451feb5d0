/*
 * Reply to a ReadRssRequestEvent holding its status and the feed's items, empty by default;
 * exception is a mutable slot that stays null unless set after construction.
 */
package com.bravebex.networking.pulse.services.events.rss

import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.networking.pulse.services.data.ResourceModel

class ReadRssResponseEvent(
        override val request: ReadRssRequestEvent,
        override val status: Int,
        val items: List<ResourceModel> = listOf()
) : IResponseEvent<ReadRssRequestEvent> {
    var exception: Exception? = null
}
