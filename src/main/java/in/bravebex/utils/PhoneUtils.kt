/*
 * Turns a country model into the URI of its PNG image bundled in the app's assets.
 */
package `in`.bravebex.utils

import `in`.bravebex.models.CountryModel

import java.util.Locale

object PhoneUtils {

    fun getCountryUriFromAssets(country: CountryModel): String {
        val code = country.country.trim { it <= ' ' }.lowercase(Locale.getDefault())
        return String.format("file:///android_asset/%s.png", code)
    }
}
