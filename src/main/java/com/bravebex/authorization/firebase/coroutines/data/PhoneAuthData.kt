/*
 * Carries optional phone-verification results (a credential, a verification id and a resend token)
 * between Android components as a Parcelable. CREATOR rebuilds instances through the parcel
 * constructor, which reads the fields in the order writeToParcel writes them.
 */
package com.bravebex.authorization.firebase.coroutines.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken

data class PhoneAuthData(
    val phoneAuthCredential: PhoneAuthCredential? = null,
    val verificationId: String? = null,
    val resendingToken: ForceResendingToken? = null
): Parcelable {

    /**
     * The read order must match writeToParcel, and a null field reads back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<PhoneAuthCredential?>(PhoneAuthCredential::class.java.classLoader),
        parcel.readString(),
        parcel.readParcelable<ForceResendingToken?>(ForceResendingToken::class.java.classLoader)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(phoneAuthCredential, flags)
        parcel.writeString(verificationId)
        parcel.writeParcelable(resendingToken, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the creator by the static name CREATOR, so the companion must keep that
     * name.
     */
    companion object CREATOR : Parcelable.Creator<PhoneAuthData> {
        override fun createFromParcel(parcel: Parcel): PhoneAuthData {
            return PhoneAuthData(parcel)
        }

        override fun newArray(size: Int): Array<PhoneAuthData?> {
            return arrayOfNulls(size)
        }
    }

}
