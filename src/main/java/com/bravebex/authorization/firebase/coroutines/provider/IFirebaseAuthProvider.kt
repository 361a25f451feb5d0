/*
 * Defines the contract for Firebase phone sign-in and the Bravebex token exchange that
 * FirebaseAuthProvider implements.
 */
package com.bravebex.authorization.firebase.coroutines.provider

import androidx.appcompat.app.AppCompatActivity
import com.bravebex.authorization.firebase.coroutines.data.FirebaseAccessData
import com.bravebex.authorization.firebase.coroutines.data.PhoneAuthData
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider

interface IFirebaseAuthProvider {

    suspend fun signInWithCredential(
        activity: AppCompatActivity,
        credential: PhoneAuthCredential,
    ): FirebaseAccessData

    /**
     * Leaving resendingToken null starts a new verification, while passing the token from an
     * earlier result forces a resend.
     */
    suspend fun verifyPhoneNumber(
        activity: AppCompatActivity,
        phoneNumber: String,
        resendingToken: PhoneAuthProvider.ForceResendingToken? = null,
    ): PhoneAuthData

    fun logout()

    /**
     * Takes the Firebase ID token that signInWithCredential returns.
     */
    suspend fun signInWithFirebaseToken(token: String)

    suspend fun signUpWithFirebase(username: String, token: String)
}
