/*
 * Models a feed source that keeps BravebexSourceModel's fields and parcel layout and differs only
 * in its type tag, so SourceModel.CREATOR rebuilds it as a FeedSourceModel.
 */
package com.bravebex.networking.services.models.sources

import android.os.Parcel
import android.os.Parcelable
import com.bravebex.framework.readAsString

class FeedSourceModel : BravebexSourceModel {

    constructor(id: String, name: String) : super(id, name)

    constructor(parcel: Parcel) : this(parcel.readAsString(), parcel.readAsString()) {
        readFromParcel(parcel)
    }

    override val type: String
        get() = TYPE_FEED

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SourceModel> = object : Parcelable.Creator<SourceModel> {
            override fun createFromParcel(parcel: Parcel): SourceModel {
                parcel.readString()
                // Discards the type tag, then relies on the inherited read order for the rest.
                return FeedSourceModel(parcel)
            }

            override fun newArray(size: Int): Array<SourceModel?> {
                return arrayOfNulls<SourceModel>(size)
            }
        }
    }

}
