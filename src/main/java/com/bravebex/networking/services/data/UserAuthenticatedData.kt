/*
 * Pairs a sign-in provider name with the token that provider issued.
 */
package com.bravebex.networking.services.data

data class UserAuthenticatedData(val provider: String, val providerToken: String)
