/*
 * Exposes the phone countries available for authentication as one string.
 */
package com.bravebex.social

interface IAuthConfiguration {
    fun getAvailablePhoneCountries(): String
}
