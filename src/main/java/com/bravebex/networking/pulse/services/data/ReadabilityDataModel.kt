/*
 * Carries an extracted article's title, author, image and content plus an integer status code, and
 * lets it travel between Android components as a Parcelable. Missing strings default to empty,
 * while statusCode has no default.
 */
package com.bravebex.networking.pulse.services.data

import android.os.Parcel
import android.os.Parcelable

class ReadabilityDataModel(val title: String = "", val author: String = "", val image: String = "", val content: String = "", val statusCode: Int) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them, and turns a null string into an
     * empty one. Reordering either side shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(author)
        parcel.writeString(image)
        parcel.writeString(content)
        parcel.writeInt(statusCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReadabilityDataModel> {
        override fun createFromParcel(parcel: Parcel): ReadabilityDataModel {
            return ReadabilityDataModel(parcel)
        }

        override fun newArray(size: Int): Array<ReadabilityDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
