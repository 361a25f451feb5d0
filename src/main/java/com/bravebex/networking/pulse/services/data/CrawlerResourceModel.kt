/*
 * Holds a crawled resource's title, description and icon with their source URLs. Gson fills it
 * from JSON, where the URL object sits under the key _urls. It can also travel as a Parcelable.
 */
package com.bravebex.networking.pulse.services.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

/**
 * Data class for crawler resource model.
 */
data class CrawlerResourceModel(
    val title: String,
    val description: String,
    val icon: String,
    @SerializedName("_urls") var urls: CrawlerUrlModel
) :
    Parcelable {

    /**
     * Reads in the same order writeToParcel writes. Missing strings become empty, while a missing
     * nested URL object throws through the !! operator.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readParcelable(CrawlerUrlModel::class.java.classLoader)!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeString(title)
        dest?.writeString(description)
        dest?.writeString(icon)
        // The nested model writes itself with its own writeToParcel. Reading it back needs its
        // class loader so readParcelable can find its CREATOR.
        dest?.writeParcelable(urls, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CrawlerResourceModel> =
            object : Parcelable.Creator<CrawlerResourceModel> {
                override fun createFromParcel(parcel: Parcel): CrawlerResourceModel {
                    return CrawlerResourceModel(parcel)
                }

                override fun newArray(size: Int): Array<CrawlerResourceModel?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
