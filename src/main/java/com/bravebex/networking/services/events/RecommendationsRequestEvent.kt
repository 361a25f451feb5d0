/*
 * Asks for a number of recommendations for one resource, with field and filter strings.
 */
package com.bravebex.networking.services.events

class RecommendationsRequestEvent(
        val resourceId: String,
        val quantityToRequest: Int,
        val fields: String,
        val filter: String
)
