/*
 * Carries the status, token, code and optional error from adding a provider.
 */
package com.bravebex.networking.services.events

class AddingProviderResponseEvent(
        val status: Int,
        val bravebexToken: String?,
        val code: String?,
        val errorMessage: String? = null)
