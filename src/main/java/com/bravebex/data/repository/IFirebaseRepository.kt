/*
 * Contract for Firebase phone authentication: verify a number, sign in with the resulting
 * credential, and sign in or sign up with a Firebase token.
 */
package com.bravebex.data.repository

import androidx.appcompat.app.AppCompatActivity
import com.bravebex.authorization.firebase.coroutines.data.FirebaseAccessData
import com.bravebex.authorization.firebase.coroutines.data.PhoneAuthData
import com.bravebex.authorization.firebase.coroutines.types.AuthTokenFirebase
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider

interface IFirebaseRepository {
    /**
     * The resending token defaults to null, so first-time callers can leave it out.
     */
    suspend fun verifyPhoneNumber(
        activity: AppCompatActivity,
        phoneNumber: String,
        resendingToken: PhoneAuthProvider.ForceResendingToken? = null
    ): PhoneAuthData

    suspend fun signInWithCredential(
        activity: AppCompatActivity,
        credential: PhoneAuthCredential
    ): FirebaseAccessData

    suspend fun signInWithFirebaseToken(token: AuthTokenFirebase)

    suspend fun signUpWithFirebase(username: String, token: AuthTokenFirebase)
}
