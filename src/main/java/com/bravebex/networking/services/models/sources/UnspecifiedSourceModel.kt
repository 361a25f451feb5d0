/*
 * Models a source with no particular kind. It adds no fields, so its parcel is only the type tag
 * "unspecified" followed by the common SourceModel fields.
 */
package com.bravebex.networking.services.models.sources

import android.os.Parcel
import android.os.Parcelable
import com.bravebex.framework.readAsString

class UnspecifiedSourceModel : SourceModel {

    constructor(id: String, name: String) : super(id, name)

    constructor(parcel: Parcel) : this(parcel.readAsString(), parcel.readAsString()) {
        readFromParcel(parcel)
    }

    override val type: String
        get() = TYPE_UNSPECIFIED

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SourceModel> = object : Parcelable.Creator<SourceModel> {
            override fun createFromParcel(parcel: Parcel): SourceModel {
                // Consumes the type tag without checking it, then reads the common fields.
                parcel.readString()
                return UnspecifiedSourceModel(parcel)
            }

            override fun newArray(size: Int): Array<SourceModel?> {
                return arrayOfNulls<SourceModel>(size)
            }
        }
    }

}
