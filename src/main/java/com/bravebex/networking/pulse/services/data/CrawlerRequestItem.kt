/*
 * Carries one crawl request (id, URL, schema, priority) between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor, reached through CREATOR, must handle the
 * fields in the same order.
 */
package com.bravebex.networking.pulse.services.data

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * Data class for crawler request.
 */
class CrawlerRequestItem(val requestId: Int, var crawlingUrl: String, var crawlingSchema: String, val priority: Int) : Parcelable {

    /**
     * Reads fields in the order writeToParcel wrote them. A null string comes back as an empty
     * string, so crawlingUrl and crawlingSchema are never null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(requestId)
        parcel.writeString(crawlingUrl)
        parcel.writeString(crawlingSchema)
        parcel.writeInt(priority)
    }

    /**
     * The object holds no file descriptors, so no content flags are set.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CrawlerRequestItem> =
            object : Parcelable.Creator<CrawlerRequestItem> {
                override fun createFromParcel(parcel: Parcel): CrawlerRequestItem {
                    return CrawlerRequestItem(parcel)
                }

                override fun newArray(size: Int): Array<CrawlerRequestItem?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
