/*
 * Builds the country list from the countries.json asset once the phone's country is known, and
 * hands it to a callback. PhoneCountryInteractor answers first. Reading, parsing, filtering and
 * sorting all run inside its callback, so the list exists only after that request replies. Any
 * failure along the way still reaches the callback, with an empty list.
 */
package `in`.bravebex.interactors

import android.content.res.AssetManager
import com.bravebex.infrastructure.FdLog
import com.bravebex.interactors.PhoneCountryInteractor
import com.bravebex.main.safetyRead
import `in`.bravebex.models.CountryModel
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONException

class CountryInteractor @Inject constructor(private val assets: AssetManager,
                                            private val phoneCountryInteractor: PhoneCountryInteractor) {
    fun requestAssetCountries(callback: (List<CountryModel>) -> Unit) {
        phoneCountryInteractor.requestPhoneCountry { defaultCountry ->

            val list = mutableListOf<CountryModel>()
            // A null or empty read skips parsing, so the list stays empty and the callback still
            // receives it.
            assets
                .safetyRead("countries.json")
                ?.takeIf { it.isNotEmpty() }
                ?.let { result ->
                    try {
                        // Malformed JSON throws here, before any item is added, so the catch below
                        // leaves the list empty.
                        val countries = JSONArray(result)
                        val size = countries.length()
                        for (i in 0 until size) {
                            // optJSONObject returns null for an entry that is not an object, and
                            // optString returns an empty string for an absent key. Neither throws,
                            // so one bad entry is skipped instead of ending the parse.
                            val country = countries.optJSONObject(i)
                            country?.let {
                                val code = it.optString("code")
                                val country = it.optString("country")

                                val countryModel = CountryModel(code, country)
                                // && binds tighter than ||, so an entry is kept when code and
                                // country are both non-empty, or when title alone is non-empty.
                                if (countryModel.code.isNotEmpty() && countryModel.country.isNotEmpty()
                                    || countryModel.title.isNotEmpty()) {
                                    list += countryModel
                                }
                            }
                        }
                        // The phone's own country goes first, the rest by title
                        list.sortWith(Comparator { p1, p2 ->
                            when {
                                // The match ignores case, so a default of "ab" matches a country
                                // of "AB".
                                p1.country.equals(defaultCountry, true) -> -1

                                p2.country.equals(defaultCountry, true) -> 1

                                else -> p1.title.compareTo(p2.title)
                            }
                        })
                    } catch (error: JSONException) {
                        FdLog.e(error)
                    }
                }
            callback(list)
        }
    }
}
