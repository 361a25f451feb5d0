/*
 * Finds the device's country code, trying the SIM first, then the network operator, then the
 * system locale, and checks it against a comma-separated list of countries allowed for phone
 * sign-in.
 */
package com.bravebex.interactors

import android.content.res.Resources
import android.telephony.TelephonyManager
import com.bravebex.social.IAuthConfiguration
import com.bravebex.tools.SystemLocaleHelper
import java.util.Locale
import javax.inject.Inject

class PhoneCountryInteractor @Inject constructor(
    private val resources: Resources,
    private val telephonyManager: TelephonyManager,
    private val authConfiguration: IAuthConfiguration
) {
    fun requestCountryAvailabilityForPhoneAuth(callback: (Boolean) -> Unit) {
        requestPhoneCountry { country ->
            callback(authConfiguration.getAvailablePhoneCountries().split(",").map { it.toUpperCase() }.contains(country.toUpperCase()))
        }
    }

    fun requestPhoneCountry(callback: (String) -> Unit) {
        try {
            var countryIso: String? = telephonyManager.simCountryIso
            if (countryIso != null && countryIso.length == 2) {
                callback(countryIso.toLowerCase(Locale.US))
                return
            } else if (telephonyManager.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                // A CDMA phone without a two-letter SIM code goes straight to the locale and never
                // consults the network country.
                callback(SystemLocaleHelper.getSystemLocale(resources))
                return
            }
            countryIso = telephonyManager.networkCountryIso
            if (countryIso != null && countryIso.length == 2) {
                callback(countryIso.toLowerCase(Locale.US))
                return
            }
        } catch (e: Exception) {
        }

        // Reached when neither code is usable or a telephony call throws, so the callback still
        // runs exactly once on every path.
        callback(SystemLocaleHelper.getSystemLocale(resources))
    }
}
