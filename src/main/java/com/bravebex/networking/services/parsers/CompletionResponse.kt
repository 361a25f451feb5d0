/*
 * Result of an auth completion: success flag, session token and code.
 */
package com.bravebex.networking.services.parsers

data class CompletionResponse(
    val success: Boolean = false,
    val bravebexToken: String? = null,
    val code: String = ""
)
