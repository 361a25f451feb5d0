/*
 * Connects Firebase Authentication with the app's backend through the event bus: onEvent handlers
 * take register, auth, link, phone-credential and logout requests and route them to helpers. The
 * helpers fetch a freshly refreshed Firebase ID token from the shared FirebaseAuth instance's
 * current user, POST it as "credentials" to the auth/firebase or register/firebase resources, and
 * report the backend's session_token in FirebaseAccessTokenEvent under the caller's request id.
 * Phone sign-in answers with FirebaseAuthResponseEvent instead, and linking posts a
 * UserAuthenticatedRequestEvent.
 */
package `in`.bravebex.services

import android.os.Bundle

import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.services.AuthorizedApiBaseHandler
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.bravebex.networking.services.data.UserAuthenticatedData
import com.bravebex.networking.services.events.LogoutRequestEvent
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential

import de.greenrobot.event.EventBus

import `in`.bravebex.events.FirebaseAccessTokenEvent
import `in`.bravebex.events.FirebaseAuthCredentialEvent
import `in`.bravebex.events.FirebaseAuthResponseEvent
import `in`.bravebex.events.FirebaseLinkRequestEvent
import `in`.bravebex.events.FirebaseRequestEvent

import java.util.concurrent.ExecutorService

import org.json.JSONObject

class FirebaseAuthService(threadExecutor: ExecutorService) : AuthorizedApiBaseHandler(threadExecutor) {
    /**
     * This is a var so the secondary constructor can overwrite the default, which the property
     * initializer sets first.
     */
    private var eventBus = EventBus.getDefault()
    private val auth = FirebaseAuth.getInstance()

    constructor(threadExecutor: ExecutorService,
                eventBus: EventBus) : this(threadExecutor) {
        this.eventBus = eventBus
    }

    internal fun addFirebaseProvider(credentials: String) {
        // The event carries only the provider name "firebase" and the credentials string, so it
        // has no request id.
        eventBus.post(UserAuthenticatedRequestEvent(UserAuthenticatedData("firebase", credentials)))
    }

    /**
     * Posts status 0 before the request, then maps the reply: HTTP 200 gives status 1 with the
     * parsed session token, 403 gives 3, and any other status or thrown exception gives 2, all
     * under the given request id.
     */
    internal fun authFirebase(requestId: Int,
                              credentials: String) {
        executeOnThread {
            FdLog.d(TAG, "auth")
            try {
                eventBus.post(FirebaseAccessTokenEvent(requestId, 0))
                val bundle = Bundle()
                bundle.putString("credentials", credentials)
                val request = ApiRequestBuilder.createJson(ConstantsNetworkConfiguration.rootUrl)
                        .forResource("auth")
                        .forResource("firebase")
                        .withJsonBodyFromBundle(bundle)
                        .verb("POST")
                val response = request.execute()

                when (response.responseStatus) {
                    200 ->
                        eventBus.post(FirebaseAccessTokenEvent(requestId, 1, parseToken(response.responseText)))
                    403 ->
                        eventBus.post(FirebaseAccessTokenEvent(requestId, 3))
                    else ->
                        eventBus.post(FirebaseAccessTokenEvent(requestId, 2))
                }
            } catch (e: Exception) {
                FdLog.w(TAG, "Error in firebase auth: " + e.message)
                eventBus.post(FirebaseAccessTokenEvent(requestId, 2))
            }
        }
    }

    /**
     * With no signed-in user or a null token, nothing is called or posted. A failed token task
     * makes tokenTask.result throw, which the inner catch turns into status 2.
     */
    internal fun getCurrentUserToken(requestId: Int,
                                     completeListener: (requestId:Int, token:String) -> Unit) {
        try {
            val user = auth.currentUser
            if (user != null) {
                // The listener is registered without an executor, so it and completeListener run
                // on the main thread.
                user.getIdToken(true)
                        .addOnCompleteListener { tokenTask ->
                            try {
                                val token = tokenTask.result.token
                                if (token != null) {
                                    completeListener(requestId, token)
                                }
                            } catch (e: Exception) {
                                FdLog.w(TAG, "Error in firebase get user token: " + e.message)
                                eventBus.post(FirebaseAccessTokenEvent(requestId, 2))
                            }
                        }
            }
        } catch (e: Exception) {
            FdLog.w(TAG, "Error in firebase get current user: " + e.message)
            eventBus.post(FirebaseAccessTokenEvent(requestId, 2))
        }
    }

    internal fun parseErrorCode(json: String): String {
        // getString throws JSONException when the body is not JSON or has no "code"; in
        // registerFirebase that reaches the catch and posts status 2.
        return JSONObject(json).getString("code")
    }

    internal fun parseToken(json: String): String {
        return JSONObject(json).optString("session_token", "")
    }

    /**
     * Once it has a refreshed ID token, it posts status 0 and POSTs username and token to
     * register/firebase on the worker. HTTP 200 posts status 1 with the session token, the error
     * code "register/token-exists" retries via authFirebase, and other codes post status 2 with
     * that code. No user or a null token posts nothing.
     */
    internal fun registerFirebase(requestId: Int,
                                  username: String) {
        val user = auth.currentUser
        if (user != null) {
            user.getIdToken(true).addOnCompleteListener { tokenTask ->
                if (!tokenTask.isSuccessful) {
                    FdLog.w(TAG, "Error in firebase get user token: " + tokenTask.exception?.message)
                    eventBus.post(FirebaseAccessTokenEvent(requestId, 2))
                    return@addOnCompleteListener
                }
                val token = tokenTask.result.token
                if (token != null) {
                    // The token listener runs on the main thread, so the network call is moved
                    // back onto executeOnThread.
                    executeOnThread {
                        FdLog.d(TAG, "register")
                        try {
                            eventBus.post(FirebaseAccessTokenEvent(requestId, 0))
                            val bundle = Bundle()
                            bundle.putString("username", username)
                            bundle.putString("credentials", token)
                            val request = ApiRequestBuilder.createJson(ConstantsNetworkConfiguration.rootUrl)
                                    .forResource("register")
                                    .forResource("firebase")
                                    .withJsonBodyFromBundle(bundle)
                                    .verb("POST")
                            val response = request.execute()

                            when (response.responseStatus) {
                                200 -> eventBus.post(FirebaseAccessTokenEvent(requestId, 1, parseToken(response.responseText)))
                                else -> {
                                    val error = parseErrorCode(response.responseText)
                                    if (error == "register/token-exists") {
                                        // authFirebase posts its own status 0, so this path emits
                                        // 0 twice before the final 1, 2 or 3.
                                        authFirebase(requestId, token)
                                    } else {
                                        eventBus.post(FirebaseAccessTokenEvent(requestId, 2, "", error))
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            FdLog.w(TAG, "Error in firebase register: " + e.message)
                            eventBus.post(FirebaseAccessTokenEvent(requestId, 2))
                        }
                    }
                }
            }
        }
    }

    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        // The sign-in listener runs on threadExecutor, but the nested getIdToken listener has no
        // executor and runs on the main thread. A successful token posts status 1 with the raw
        // Firebase ID token, not a backend session token, and a null token posts nothing.
        auth.signInWithCredential(credential)
                .addOnCompleteListener(threadExecutor, OnCompleteListener<AuthResult> { task ->
                    if (task.isSuccessful) {
                        val user = task.result.user

                        user.getIdToken(true).addOnCompleteListener { tokenTask ->
                            if (!tokenTask.isSuccessful) {
                                FdLog.w(TAG, "Error in firebase get user token: " + tokenTask.exception?.message)
                                eventBus.post(FirebaseAuthResponseEvent(0, 2))
                                return@addOnCompleteListener
                            }
                            val token = tokenTask.result.token
                            if (token != null) {
                                FdLog.d(TAG, "obtain token")
                                eventBus.post(FirebaseAuthResponseEvent(0, 1, token))
                            }
                        }
                    } else {
                        // Failures are reported with status 2, always with request id 0.
                        eventBus.post(FirebaseAuthResponseEvent(0, 2))
                    }
                })
    }

    /**
     * EventBus calls onEvent methods by name for the posted event type. Any requestMean other than
     * the two handled here is ignored.
     */
    fun onEvent(event: FirebaseRequestEvent) {
        executeOnThread {
            when (event.requestMean) {
                FirebaseRequestEvent.REQUEST_REGISTER -> registerFirebase(event.requestIdentity, event.username)
                FirebaseRequestEvent.REQUEST_AUTH -> {
                    if (event.credentials.isNotEmpty()) {
                        authFirebase(event.requestIdentity, event.credentials)
                    } else {
                        // With empty credentials, the current user's ID token is used instead. For
                        // example, REQUEST_AUTH with id 7 and "" sends the fresh token to
                        // auth/firebase and reports under id 7.
                        getCurrentUserToken(event.requestIdentity) { i, s -> authFirebase(i, s) }
                    }
                }
            }
        }
    }

    fun onEvent(event: FirebaseLinkRequestEvent) {
        executeOnThread {
            if (event.credentials.isNotEmpty()) {
                addFirebaseProvider(event.credentials)
            } else {
                // The request id only matters on the error path of getCurrentUserToken; a fetched
                // token is forwarded without it.
                getCurrentUserToken(event.requestId) { i, s -> addFirebaseProvider(s) }
            }
        }
    }

    fun onEvent(event: FirebaseAuthCredentialEvent) {
        executeOnThread {
            signInWithPhoneAuthCredential(event.credential)
        }
    }

    fun onEvent(event: LogoutRequestEvent) {
        // Runs on the posting thread without executeOnThread. Once signed out, getCurrentUserToken
        // and registerFirebase find no user and post nothing.
        auth.signOut()
    }

    companion object {
        val TAG = "javaClass"
    }
}
