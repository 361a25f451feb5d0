/*
 * Answers a skiplist request with its id and a status code. The skiplist may be null.
 */
package com.bravebex.networking.pulse.services.events

import com.bravebex.networking.pulse.services.data.ReadabilitySkiplist

class ReadabilitySkiplistResponseEvent(
    val requestId: Int,
    val statusCode: Int,
    val skiplist: ReadabilitySkiplist?
)
