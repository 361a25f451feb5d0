/*
 * Carries a script failure's message, location and details back to event subscribers.
 */
package com.bravebex.remote.external.services

data class ExternalSourceError(val message: String,
                               val location: String,
                               val details: String)
