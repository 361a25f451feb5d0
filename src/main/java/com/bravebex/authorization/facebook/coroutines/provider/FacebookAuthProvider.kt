/*
 * Obtains a Facebook access token and exchanges it with the Bravebex API for a Bravebex token that
 * is saved locally. The Facebook token is either the SDK's current unexpired token or the result
 * of the SDK login flow. For the login flow, signInFacebook registers a callback on the shared
 * callbackManager and suspends until that callback resumes it. That happens only when the host
 * forwards the activity result through onActivityResultReceived, so the caller must route
 * onActivityResult here while a sign-in is pending. The returned token is then passed separately
 * to signInOrRegisterWithFacebookToken.
 */
package com.bravebex.authorization.facebook.coroutines.provider

import android.content.Intent
import androidx.fragment.app.Fragment
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.bravebex.authorization.common.AuthException
import com.bravebex.authorization.common.Logger
import com.bravebex.authorization.common.source.local.ISharedAuthData
import com.bravebex.authorization.common.source.remote.AuthApiRequest
import com.bravebex.authorization.common.source.remote.BravebexAuthApi
import com.bravebex.authorization.common.types.AuthTokenBravebex
import com.bravebex.authorization.facebook.coroutines.types.AuthTokenFacebook
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class FacebookAuthProvider internal constructor(
    private val bravebexAuthApi: BravebexAuthApi,
    private val sharedAuthData: ISharedAuthData
): IFacebookAuthProvider {

    /**
     * Created on first use and then reused, so the callback registered in signInFacebook and the
     * results passed to onActivityResultReceived go through the same instance.
     */
    private val callbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }

    override suspend fun signInFacebook(fragment: Fragment, permissions: List<String>): AuthTokenFacebook {
        val currentToken = AccessToken.getCurrentAccessToken()
            // A token that exists and has not expired is returned directly, without showing any
            // login UI.
            if (currentToken == null || currentToken.isExpired) {
            return suspendCancellableCoroutine { continuation ->
                LoginManager.getInstance()
                    .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                        override fun onSuccess(result: LoginResult) {
                            continuation.resume(
                                AuthTokenFacebook(
                                    result.accessToken.token
                                ),
                            )
                        }

                        override fun onCancel() {
                            continuation.resumeWithException(AuthException.Facebook.SignInCanceled())
                        }

                        override fun onError(error: FacebookException) {
                            // Only an authorization error whose message equals the exact constant
                            // becomes NoInternetConnection; any other FacebookException reaches
                            // the caller unchanged.
                            if (
                                error is FacebookAuthorizationException &&
                                error.message == ERROR_NO_INTERNET_CONNECTION_MESSAGE
                            ) {
                                continuation.resumeWithException(AuthException.NoInternetConnection())
                            } else {
                                continuation.resumeWithException(error)
                            }
                        }
                    })

                // The callback is registered before login starts so that the result is dispatched
                // to it.
                LoginManager.getInstance().logInWithReadPermissions(fragment, permissions)

                // If the coroutine is cancelled, the callback is removed from the manager.
                continuation.invokeOnCancellation {
                    LoginManager.getInstance().unregisterCallback(callbackManager)
                }
            }
        } else {
            return AuthTokenFacebook(
                currentToken.token,
            )
        }
    }

    override fun onActivityResultReceived(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {
            // The exception is logged and not rethrown.
            Logger.d("Facebook login caught exception: ${e.message}")
        }
    }

    override fun logout() {
        // Logs out of Facebook only; the saved Bravebex token is not touched here.
        LoginManager.getInstance().logOut()
    }

    override suspend fun signInOrRegisterWithFacebookToken(token: AuthTokenFacebook) {
        val result = bravebexAuthApi.api.signInOrRegisterWithFacebookToken(
            AuthApiRequest.Facebook(
                facebookToken = token.token,
            ),
        )
        // Only the Bravebex token from the response is saved. If the API call throws, nothing is
        // stored.
        sharedAuthData.saveToken(token = AuthTokenBravebex(result.token))
    }

    companion object {
        private const val ERROR_NO_INTERNET_CONNECTION_MESSAGE = "net::ERR_INTERNET_DISCONNECTED"
    }
}
