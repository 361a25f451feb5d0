/*
 * Helpers on FetchResponse. One returns a header's first value, or null if it is absent or empty.
 * Others check for 2xx success, optionally with non-empty text, or a 500–511 status.
 */
package com.bravebex.infrastructure.network

fun FetchResponse.getHeaderValue(key: String): String? {
    return responseHeaders?.get(key)?.firstOrNull()
}

fun FetchResponse.successWithContent(): Boolean {
    return responseStatus in 200..299 && responseText.isNotEmpty()
}

fun FetchResponse.successWithResponseStatus(): Boolean {
    return responseStatus in 200..299
}

fun FetchResponse.temporaryErrorWithResponseStatus(): Boolean {
    return responseStatus in 500..511
}
