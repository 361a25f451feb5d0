/*
 * Carries one comment (author profile, message, emotion, creation time and a mutable position) and
 * moves it across Android parcels through the CREATOR factory. A null parcelled profile is
 * replaced by an empty ProfileItem().
 */
package com.bravebex.networking.model

import android.os.Parcel
import android.os.Parcelable
import com.bravebex.framework.readAsString

class CommentModel @JvmOverloads constructor(val profileItem: ProfileItem, val message: String, val emotion: String, val created: Long = 0, var position: Long = 0): Parcelable {
    /**
     * Fields are read in the same order writeToParcel writes them, so reordering either side
     * shifts every later value.
     */
    constructor(parcel: Parcel): this(parcel.readParcelable<ProfileItem>(ProfileItem::class.java.classLoader) ?: ProfileItem(), parcel.readAsString(), parcel.readAsString(), parcel.readLong(), parcel.readLong())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(profileItem, flags)
        dest.writeString(message)
        dest.writeString(emotion)
        dest.writeLong(created)
        dest.writeLong(position)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CommentModel> = object : Parcelable.Creator<CommentModel> {
            override fun createFromParcel(parcel: Parcel) = CommentModel(parcel)

            override fun newArray(size: Int) = arrayOfNulls<CommentModel>(size)
        }
    }
}
