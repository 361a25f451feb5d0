/*
 * Describes an HTTP request: verb, URL, optional body and single-valued headers.
 */
package com.bravebex.infrastructure.network

data class FetchRequest(
    val verb: String,
    val url: String,
    val body: String? = null,
    val headers: Map<String, String>? = null
)
