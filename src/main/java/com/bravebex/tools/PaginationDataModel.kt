/*
 * Holds the parcelable paging counters: the total reported by the loader, the page currently
 * requested and the last page that actually loaded.
 */
package com.bravebex.tools

import android.os.Parcel
import android.os.Parcelable

data class PaginationDataModel(
        var total: Int = 0,
        var pageIndex: Int = 0,
        var lastLoadedPage: Int = 0
) : Parcelable {
    /**
     * Reads the three ints in the same order writeToParcel writes them; changing one order without
     * the other silently swaps fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()) {
    }

    fun clear() {
        total = 0
        pageIndex = 0
        lastLoadedPage = 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(total)
        parcel.writeInt(pageIndex)
        parcel.writeInt(lastLoadedPage)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable requires this companion to be named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<PaginationDataModel> {
        override fun createFromParcel(parcel: Parcel): PaginationDataModel {
            return PaginationDataModel(parcel)
        }

        override fun newArray(size: Int): Array<PaginationDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
