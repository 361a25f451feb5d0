/*
 * Asks to list sources using collection parameters and a query string, keyed by identity.
 */
package com.bravebex.networking.pulse.services.events.pulse

import com.bravebex.networking.services.network.ApiCollectionParameters

class ListSourcesRequestEvent(
    val requestIdentity: Int,
    val collectionParameters: ApiCollectionParameters,
    val query: String)
