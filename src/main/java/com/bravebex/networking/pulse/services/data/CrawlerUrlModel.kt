package com.bravebex.networking.pulse.services.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.net.MalformedURLException
import java.net.URL
import kotlin.jvm.JvmField

/**
 * Data class for crawler URI models.
 */
data class CrawlerUrlModel(
    @SerializedName("title") val titleUrl: String,
    @SerializedName("description") val descriptionUrl: String,
    @SerializedName("icon") val iconUrl: String
) : Parcelable {

    /**
     * Declared outside the primary constructor, so it is left out of the data class equals,
     * hashCode, toString and copy. JSON fills it from "_others".
     */
    @SerializedName("_others")
    var othersUrl: List<String> = emptyList()

    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
        // Read last because writeToParcel writes the list after the three strings. A null list
        // becomes empty.
        othersUrl = parcel.createStringArrayList() ?: emptyList()
    }

    /**
     * Checks if the input string is a valid URL.
     * @param url the input [String] provided to be checked.
     * @return a [Boolean]; true if url is valid, else false.
     */
    private fun verifyUrl(url: String): Boolean {
        // Only checks that java.net.URL accepts the string, so a value without a known protocol,
        // such as "example.com", fails.
        return try {
            URL(url)
            true
        } catch (e: MalformedURLException) {
            false
        }
    }

    /**
     * Finds and returns first occurrence of valid URL from titleUrl, descriptionUrl, iconUrl or othersUrl.
     * @return a [String] or null; valid url or null if nothing is found.
     */
    fun getFirstUrl() =
        when {
            // Order of preference is title, then description, then icon, then the first valid
            // entry of othersUrl. The result is null when none is valid.
            verifyUrl(titleUrl) -> titleUrl
            verifyUrl(descriptionUrl) -> descriptionUrl
            verifyUrl(iconUrl) -> iconUrl
            else -> othersUrl.firstOrNull(::verifyUrl)
        }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeString(titleUrl)
        dest?.writeString(descriptionUrl)
        dest?.writeString((iconUrl))
        dest?.writeStringList(othersUrl)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CrawlerUrlModel> =
            object : Parcelable.Creator<CrawlerUrlModel> {
                override fun createFromParcel(parcel: Parcel): CrawlerUrlModel {
                    return CrawlerUrlModel(parcel)
                }

                override fun newArray(size: Int): Array<CrawlerUrlModel?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
