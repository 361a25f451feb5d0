/*
 * Wraps Firebase phone authentication in suspend functions and passes the resulting Firebase ID
 * token to the Bravebex API. verifyPhoneNumber returns either a ready credential or a verification
 * id. signInWithCredential takes a PhoneAuthCredential and returns a freshly refreshed ID token
 * together with the new-user flag. That token then goes to signInWithFirebaseToken or
 * signUpWithFirebase, which store the returned Bravebex token in sharedAuthData. Firebase failures
 * in sign-in are mapped through processFirebaseError into AuthException types.
 */
package com.bravebex.authorization.firebase.coroutines.provider

import androidx.appcompat.app.AppCompatActivity
import com.bravebex.authorization.common.AuthException
import com.bravebex.authorization.common.Logger
import com.bravebex.authorization.common.source.local.ISharedAuthData
import com.bravebex.authorization.common.source.remote.AuthApiRequest
import com.bravebex.authorization.common.source.remote.BravebexAuthApi
import com.bravebex.authorization.common.types.AuthTokenBravebex
import com.bravebex.authorization.firebase.coroutines.data.FirebaseAccessData
import com.bravebex.authorization.firebase.coroutines.data.PhoneAuthData
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Turns Firebase's callback-based phone sign-in into suspend functions, then exchanges the
 * Firebase ID token for a Bravebex token that is stored in sharedAuthData.
 */
class FirebaseAuthProvider internal constructor(
    private val bravebexAuthApi: BravebexAuthApi,
    private val sharedAuthData: ISharedAuthData,
) : IFirebaseAuthProvider {

    companion object {
        /**
         * Passed to both verifyPhoneNumber overloads with TimeUnit.SECONDS, so Firebase waits 60
         * seconds for SMS auto-retrieval before calling onCodeAutoRetrievalTimeOut.
         */
        private const val TIMEOUT_VERIFY_PHONE_SEC = 60L
    }

    /**
     * Resolved on first use, so building the provider does not call into Firebase; it is the same
     * default instance that logout signs out.
     */
    private val firebaseAuth by lazy {
        FirebaseAuth.getInstance()
    }

    private val phoneAuthProvider by lazy {
        PhoneAuthProvider.getInstance()
    }

    /**
     * Resumes only after two tasks finish, the sign-in task and then the token refresh. The outer
     * listener is bound to the activity, so Firebase detaches it when that activity stops.
     */
    override suspend fun signInWithCredential(
        activity: AppCompatActivity,
        credential: PhoneAuthCredential,
    ): FirebaseAccessData = suspendCancellableCoroutine { continuation ->
        firebaseAuth.signInWithCredential(credential)
            .addOnCompleteListener(activity) { task ->
                if (task.isSuccessful) {
                    val authResult: AuthResult = task.result
                        ?: throw AuthException.Firebase.AuthResult()

                    val isNewUser = authResult.additionalUserInfo?.isNewUser
                        ?: continuation.cancel(AuthException.Firebase.SignInFailed())

                    val user: FirebaseUser? = authResult.user
                    // Passing true forces a token refresh from the server instead of a cached
                    // token. If user is null the safe-call chain yields null, and the trailing
                    // elvis resumes with SignInFailed.
                    user?.getIdToken(true)
                        ?.addOnCompleteListener { getTokenTask ->
                            // A failed token task is reported by the failure listener below
                            if (!getTokenTask.isSuccessful) {
                                return@addOnCompleteListener
                            }
                            val firebaseResult = getTokenTask.result
                            val firebaseToken = firebaseResult?.token
                            // A successful task can still carry a null token, which is reported as
                            // SignInFailed instead of an empty value.
                            if (firebaseResult != null && firebaseToken != null) {
                                continuation.resume(
                                    FirebaseAccessData(
                                        token = firebaseToken,
                                        isNewUser = isNewUser,
                                    ),
                                )
                            } else {
                                continuation.resumeWithException(AuthException.Firebase.SignInFailed())
                            }
                        }
                        ?.addOnFailureListener {
                            // Converts the refresh failure into an AuthException; for example, a
                            // FirebaseNetworkException becomes NoInternetConnection.
                            continuation.resumeWithException(processFirebaseError(it))
                        } ?: continuation.resumeWithException(AuthException.Firebase.SignInFailed())
                } else {
                    // task.exception can be null here, and processFirebaseError turns null into
                    // SignInFailed.
                    continuation.resumeWithException(processFirebaseError(task.exception))
                }
            }
    }

    override suspend fun verifyPhoneNumber(
        activity: AppCompatActivity,
        phoneNumber: String,
        resendingToken: PhoneAuthProvider.ForceResendingToken?,
    ): PhoneAuthData {
        // Resumes with whichever callback fires first. Each callback checks isActive because
        // Firebase can call more than one for a single request, such as onCodeSent followed by
        // onCodeAutoRetrievalTimeOut, and resuming a completed continuation throws.
        return suspendCancellableCoroutine { continuation ->
            val callback = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                // Instant or auto-retrieved verification gives a result that carries only a
                // credential and no verification id.
                override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                    if (continuation.isActive) {
                        continuation.resume(
                            PhoneAuthData(
                                phoneAuthCredential = credential,
                            ),
                        )
                    }
                }

                override fun onVerificationFailed(e: FirebaseException) {
                    if (continuation.isActive) {
                        // The raw FirebaseException is passed on unmapped, unlike the errors in
                        // signInWithCredential, which go through processFirebaseError.
                        continuation.resumeWithException(e)
                    }
                }

                override fun onCodeSent(
                    verificationId: String,
                    forceResendingToken: PhoneAuthProvider.ForceResendingToken,
                ) {
                    // The resending token is kept so that a later call can ask for another SMS to
                    // the same number.
                    val result = PhoneAuthData(
                        verificationId = verificationId,
                        resendingToken = forceResendingToken,
                    )
                    if (continuation.isActive) {
                        continuation.resume(result)
                    }
                }

                override fun onCodeAutoRetrievalTimeOut(verificationId: String) {
                    Logger.d("SMS auto retrieval timed-out.")

                    // Has effect only if no earlier callback resumed. The result holds the
                    // verification id but no resending token.
                    if (continuation.isActive) {
                        continuation.resume(
                            PhoneAuthData(
                                verificationId = verificationId,
                            ),
                        )
                    }
                }
            }

            // With a resending token, Firebase sends a new code even while an earlier one is
            // pending; without one, it starts a fresh verification.
            if (resendingToken == null) {
                phoneAuthProvider.verifyPhoneNumber(
                    phoneNumber, // Phone number to verify
                    TIMEOUT_VERIFY_PHONE_SEC,
                    TimeUnit.SECONDS, // Timeout duration
                    activity, // Activity (for callback binding)
                    callback, // OnVerificationStateChangedCallbacks
                )
            } else {
                phoneAuthProvider.verifyPhoneNumber(
                    phoneNumber, // Phone number to verify
                    TIMEOUT_VERIFY_PHONE_SEC,
                    TimeUnit.SECONDS, // Timeout duration
                    activity, // Activity (for callback binding)
                    callback, // OnVerificationStateChangedCallbacks
                    resendingToken, // ForceResendingToken from callbacks
                )
            }

            continuation.invokeOnCancellation { }
        }
    }

    /**
     * Clears only the Firebase session; this method does not touch the Bravebex token saved in
     * sharedAuthData.
     */
    override fun logout() {
        FirebaseAuth.getInstance().signOut()
    }

    /**
     * Exchanges the Firebase token for a Bravebex token and saves it. Any API exception propagates
     * to the caller, and nothing is saved.
     */
    override suspend fun signInWithFirebaseToken(token: String): Unit =
        with(bravebexAuthApi.api) {
            // Sign-in sends only the Firebase token, while sign-up also sends the username.
            val request = AuthApiRequest.Firebase(firebaseToken = token)
            val response = signInWithFirebaseToken(request)

            sharedAuthData.saveToken(AuthTokenBravebex(response.token))
        }

    override suspend fun signUpWithFirebase(username: String, token: String): Unit =
        with(bravebexAuthApi.api) {
            val request = AuthApiRequest.Firebase(
                firebaseToken = token,
                username = username,
            )
            val response = signUpWithFirebase(request)

            // This is the same storage step as sign-in, so a successful sign-up also leaves the
            // returned Bravebex token stored.
            sharedAuthData.saveToken(AuthTokenBravebex(response.token))
        }

    /**
     * Maps known Firebase types to AuthException and passes the rest through. For example,
     * FirebaseAuthInvalidUserException becomes Unauthorized, an IllegalStateException is returned
     * unchanged, and null becomes SignInFailed.
     */
    internal fun processFirebaseError(exception: Exception?): Exception = when (exception) {
        is FirebaseNetworkException -> AuthException.NoInternetConnection()

        is FirebaseAuthInvalidCredentialsException -> AuthException.Firebase.InvalidCredentials()

        is FirebaseAuthInvalidUserException -> AuthException.Firebase.Unauthorized()

        null -> AuthException.Firebase.SignInFailed()

        else -> exception
    }
}
