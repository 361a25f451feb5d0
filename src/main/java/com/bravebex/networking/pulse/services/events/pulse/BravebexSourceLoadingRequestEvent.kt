/*
 * Asks to load items for one Bravebex source, keyed by a request identity.
 */
package com.bravebex.networking.pulse.services.events.pulse

import com.bravebex.networking.services.models.sources.BravebexSourceModel

class BravebexSourceLoadingRequestEvent(
    val requestIdentity: Int,
    val source: BravebexSourceModel
)
