/*
 * Holds two strings, code and country, which are written to and read from a Parcel in that order.
 * The title is derived in init from country as a locale region and is never parceled.
 */
package `in`.bravebex.models

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

class CountryModel(val code: String, val country: String) : Parcelable {
    val title: String

    /**
     * Reads in the same order writeToParcel writes, and turns a null string into an empty one.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(country)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CountryModel> {
        override fun createFromParcel(parcel: Parcel): CountryModel {
            return CountryModel(parcel)
        }

        override fun newArray(size: Int): Array<CountryModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Runs on every construction, including unparceling, so the title is always recomputed from
     * country.
     */
    init {
        val loc = Locale("", country)
        val str = loc.displayCountry
        var start = 0
        var end = str.length - 1
        var doStart = true
        // Skips leading blanks, then walks end back over trailing ones. For " France ", start
        // becomes 1 and end 6, giving "France". An empty or all-blank name gives "".
        while (start <= end) {
            val subject = if (doStart) str[start] else str[end]
            // Counts space and every control character as blank, the same rule String.trim uses.
            val isBlankChar = subject <= ' '
            if (doStart) {
                if (isBlankChar) {
                    start++
                } else {
                    doStart = false
                }
            } else {
                if (!isBlankChar) {
                    break
                }
                end--
            }
        }
        title = str.subSequence(start, end + 1).toString()
    }
}
