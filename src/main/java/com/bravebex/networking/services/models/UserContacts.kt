/*
 * Parcelable holder for a user's phone numbers and email addresses, tied to a userId.
 * writeToParcel writes userId, phones and then emails, and the Parcel constructor reads them back
 * in that same order. On reading, a null string becomes an empty id and a null list becomes an
 * empty list.
 */
package com.bravebex.networking.services.models

import android.os.Parcel
import android.os.Parcelable

class UserContacts(val userId: String) : Parcelable {
  var phones: List<String> = listOf()
  var emails: List<String> = listOf()

  constructor(parcel: Parcel) : this(
    parcel.readString() ?: ""
  ) {
    phones = parcel.createStringArrayList() ?: listOf()
    emails = parcel.createStringArrayList() ?: listOf()
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(userId)
    parcel.writeStringList(phones)
    parcel.writeStringList(emails)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<UserContacts> = object : Parcelable.Creator<UserContacts> {
      override fun createFromParcel(parcel: Parcel): UserContacts {
        return UserContacts(parcel)
      }

      override fun newArray(size: Int): Array<UserContacts?> {
        return arrayOfNulls(size)
      }
    }
  }
}
