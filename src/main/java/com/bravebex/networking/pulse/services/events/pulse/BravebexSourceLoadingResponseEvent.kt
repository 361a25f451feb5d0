/*
 * Returns the loaded items with a status and a total. The total is stored apart from the list, so
 * it need not equal items.size. The response also repeats the source that was requested.
 */
package com.bravebex.networking.pulse.services.events.pulse

import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.models.sources.BravebexSourceModel

class BravebexSourceLoadingResponseEvent(
    val requestIdentity: Int,
    val status: Int,
    val items: List<ResourceModel>,
    val total: Int,
    val requestedSource: BravebexSourceModel
)
