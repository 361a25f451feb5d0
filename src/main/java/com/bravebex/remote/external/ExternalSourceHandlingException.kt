/*
 * Failure raised by external source handling, reporting where it happened and extra details.
 */
package com.bravebex.remote.external

class ExternalSourceHandlingException(
    message: String,
    val location: String,
    val details: String
) : Exception(message) {

    override fun toString(): String {
        return "ExternalSourceHandlingException: $message location: $location \ndetails: $details"
    }
}
