/*
 * Routes phone-number verification, credential sign-in and token-based sign-in or sign-up to the
 * injected Firebase auth provider. The phone and credential calls pass their arguments straight
 * through. The two token calls unwrap the AuthTokenFirebase wrapper and hand the provider only its
 * token string.
 */
package com.bravebex.data.repository

import androidx.appcompat.app.AppCompatActivity
import com.bravebex.authorization.firebase.coroutines.data.FirebaseAccessData
import com.bravebex.authorization.firebase.coroutines.data.PhoneAuthData
import com.bravebex.authorization.firebase.coroutines.types.AuthTokenFirebase
import com.bravebex.authorization.firebase.coroutines.provider.IFirebaseAuthProvider
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import toothpick.InjectConstructor

@InjectConstructor
class FirebaseRepository(
    private val firebaseAuthProvider: IFirebaseAuthProvider
) : IFirebaseRepository {
    /**
     * A null resendingToken is passed along unchanged.
     */
    override suspend fun verifyPhoneNumber(
        activity: AppCompatActivity,
        phoneNumber: String,
        resendingToken: PhoneAuthProvider.ForceResendingToken?
    ): PhoneAuthData =
        firebaseAuthProvider.verifyPhoneNumber(activity, phoneNumber, resendingToken)

    override suspend fun signInWithCredential(
        activity: AppCompatActivity,
        credential: PhoneAuthCredential
    ): FirebaseAccessData =
        firebaseAuthProvider.signInWithCredential(activity, credential)

    /**
     * The provider receives only the raw token string, not the wrapper.
     */
    override suspend fun signInWithFirebaseToken(token: AuthTokenFirebase) =
        firebaseAuthProvider.signInWithFirebaseToken(token.token)

    override suspend fun signUpWithFirebase(username: String, token: AuthTokenFirebase) =
        firebaseAuthProvider.signUpWithFirebase(username, token.token)
}
