/*
 * Result of a FetchRequest: text, status code, multi-valued headers and an optional
 * responseFilnalUrl.
 */
package com.bravebex.infrastructure.network

data class FetchResponse(
    val request: FetchRequest,
    val responseText: String,
    val responseStatus: Int,
    val responseHeaders: Map<String, List<String>?>?,
    val responseFilnalUrl: String? = null
)
