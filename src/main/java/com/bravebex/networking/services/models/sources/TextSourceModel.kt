/*
 * Models an RSS source that adds one extra rssUrl. The rssUrl is parcelled after the common
 * SourceModel fields and is also included by SourceModel.toJson.
 */
package com.bravebex.networking.services.models.sources

import android.os.Parcel
import android.os.Parcelable
import com.bravebex.framework.readAsString

class TextSourceModel : SourceModel {

    var rssUrl = ""

    constructor(id: String, name: String) : super(id, name)

    /**
     * Reads id and name through the delegated call, then url, image, description, notSafe and
     * finally rssUrl, matching the order writeToParcel uses after the type tag.
     */
    constructor(parcel: Parcel) : this(parcel.readAsString(), parcel.readAsString()) {
        readFromParcel(parcel)
    }

    override val type: String
        get() = TYPE_RSS

    override fun readFromParcel(parcel: Parcel) {
        super.readFromParcel(parcel)
        rssUrl = parcel.readAsString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(rssUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SourceModel> = object : Parcelable.Creator<SourceModel> {
            override fun createFromParcel(parcel: Parcel): SourceModel {
                // The type tag is read and discarded without being compared to TYPE_RSS.
                parcel.readString()
                return TextSourceModel(parcel)
            }

            override fun newArray(size: Int): Array<SourceModel?> {
                return arrayOfNulls<SourceModel?>(size)
            }
        }
    }

}
