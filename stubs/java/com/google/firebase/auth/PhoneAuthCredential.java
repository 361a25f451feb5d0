// Stand-in for Firebase Auth: PhoneAuthCredential, a verification id with the SMS code typed.
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

public class PhoneAuthCredential implements Parcelable {
    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() { return smsCode; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(verificationId);
        dest.writeString(smsCode);
    }

    public static final Creator<PhoneAuthCredential> CREATOR = new Creator<PhoneAuthCredential>() {
        @Override public PhoneAuthCredential createFromParcel(Parcel in) { return new PhoneAuthCredential(in.readString(), in.readString()); }
        @Override public PhoneAuthCredential[] newArray(int size) { return new PhoneAuthCredential[size]; }
    };
}
