/*
 * Asks to add a source and tags the request with an identity.
 */
package com.bravebex.networking.pulse.services.events.pulse

import com.bravebex.networking.services.models.sources.SourceModel

class AddSourceRequestEvent(
    val requestIdentity: Int,
    val source: SourceModel
)
