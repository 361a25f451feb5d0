/*
 * Turns a BravebexAuthRequestEvent into a POST to either auth/bravebex or register/bravebex, then
 * reports the outcome as a BravebexAuthResponseEvent on the event bus. The request work runs
 * inside executeOnThread, on the executor handed to AsyncThreadHandler. A 200 body supplies both
 * the session_token and the bravebex provider id. A 400 on the auth path becomes PERMANENT_ERROR
 * carrying the body's message, while other statuses and any exception become TEMPORARY_ERROR. A
 * LogoutRequestEvent is passed on to the BravebexAuthInteractor taken from the application's
 * injector.
 */
package com.bravebex.fulldiveauth.handlers

import android.content.Context
import android.os.Bundle

import com.bravebex.fulldiveauth.events.BravebexAuthRequestEvent
import com.bravebex.fulldiveauth.events.BravebexAuthResponseEvent
import com.bravebex.fulldiveauth.interactors.BravebexAuthInteractor
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.cast
import com.bravebex.infrastructure.toList
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.ioc.IInjectorHolder
import com.bravebex.networking.services.events.LogoutRequestEvent
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.network.AsyncThreadHandler
import com.bravebex.networking.services.network.IHostedHandler

import io.michaelrocks.lightsaber.getInstance

import org.json.JSONObject

import java.util.concurrent.ExecutorService

/**
 * context is kept only so the logout path can reach the application's injector, and the executor
 * goes straight to AsyncThreadHandler without being stored here.
 */
class BravebexAuthHandler(
    private val context: Context,
    threadExecutor: ExecutorService,
    private val eventBus: IEventBus,
    private val networkConfiguration: INetworkConfiguration,
    private val fetcher: IFetcher
) :
    AsyncThreadHandler(threadExecutor),
    IHostedHandler {
    override fun requireRegisterSticky() = false

    /**
     * Called only on the 400 path. A body without a message field yields an empty string, while a
     * body that is not JSON throws and ends in the catch as TEMPORARY_ERROR.
     */
    private fun extractMessage(json: String) = JSONObject(json).optString("message", "")

    /**
     * single() throws unless exactly one provider is named "bravebex". That exception reaches the
     * catch, so a 200 response is then reported as TEMPORARY_ERROR.
     */
    private fun getBravebexProviderId(json: String): String {
        val jsonObject = JSONObject(json)
        val profileObj = jsonObject.getJSONObject("profile")
        // toList and cast turn the providers array into JSONObjects so that single can match on
        // name. A missing profile or providers key throws a JSONException here.
        val providers = profileObj.getJSONArray("providers").toList().cast<JSONObject>()
        return providers.single { it.getString("name") == "bravebex" }.getString("id")
    }

    /**
     * A 200 body without session_token yields an empty sessionId that is still reported as
     * SUCCESS, as long as the provider lookup succeeds.
     */
    private fun parseToken(data: String): String {
        return JSONObject(data).optString("session_token", "")
    }

    /**
     * Posts no response event. If the application context is not an IInjectorHolder, or it has no
     * injector, the logout request is dropped without any effect.
     */
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: LogoutRequestEvent) {
        (context.applicationContext as? IInjectorHolder)
            ?.injector
            ?.getInstance<BravebexAuthInteractor>()
            ?.logout()
    }

    /**
     * Runs on the executor thread. Every path, including exceptions, posts exactly one
     * BravebexAuthResponseEvent carrying the original request.
     */
    fun onEvent(request: BravebexAuthRequestEvent) {
        // The try covers both the network call and the parsing of a 200 body, so JSON errors on a
        // successful status also end in the single catch post.
        executeOnThread {
            try {
                // Any non-null key, even an empty string, takes the auth path, and only null
                // selects registration.
                if (request.permanentKey != null) {
                    // The key travels as the credentials entry of the Bundle given to
                    // withJsonBodyFromBundle.
                    val response = ApiRequestBuilder.create(networkConfiguration, fetcher)
                            .contentJson()
                            .forResource("auth")
                            .forResource("bravebex")
                            .withJsonBodyFromBundle(Bundle().apply { putString("credentials", request.permanentKey) })
                            .verb("POST")
                            .execute()
                    // Only 200 counts as success here. For example, a 201 falls into else and is
                    // posted as TEMPORARY_ERROR with the message "Response status is 201".
                    when (response.responseStatus) {
                        200 -> {
                            val authToken =
                                parseToken(response.responseText)
                            val fdProviderId =
                                getBravebexProviderId(response.responseText)
                            eventBus.post(
                                BravebexAuthResponseEvent(
                                    request,
                                    IResponseEvent.SUCCESS,
                                    authToken,
                                    fdProviderId
                                )
                            )
                        }
                        // 400 is the only status treated as permanent, and only on the auth path,
                        // so callers can tell a rejected key from a failure that may pass on
                        // retry.
                        400 -> {
                            eventBus.post(
                                BravebexAuthResponseEvent(
                                    request,
                                    IResponseEvent.PERMANENT_ERROR,
                                    "",
                                    null,
                                    extractMessage(response.responseText)
                                )
                            )
                        }
                        else -> {
                            eventBus.post(
                                BravebexAuthResponseEvent(
                                    request,
                                    IResponseEvent.TEMPORARY_ERROR,
                                    "",
                                    null,
                                    "Response status is ${response.responseStatus}"
                                )
                            )
                        }
                    }
                } else {
                    // Registration posts with no request body and sends no key.
                    val response = ApiRequestBuilder.create(networkConfiguration, fetcher)
                        .contentJson()
                        .forResource("register")
                        .forResource("bravebex")
                        .verb("POST")
                        .contentJson()
                        .execute()
                    // There is no 400 branch here, so a 400 from registration is reported as
                    // TEMPORARY_ERROR like any other non-200 status.
                    when (response.responseStatus) {
                        200 -> {
                            val authToken =
                                parseToken(response.responseText)
                            val fdProviderId =
                                getBravebexProviderId(response.responseText)
                            eventBus.post(
                                BravebexAuthResponseEvent(
                                    request,
                                    IResponseEvent.SUCCESS,
                                    authToken,
                                    fdProviderId
                                )
                            )
                        }
                        else -> {
                            eventBus.post(
                                BravebexAuthResponseEvent(
                                    request,
                                    IResponseEvent.TEMPORARY_ERROR,
                                    "",
                                    null,
                                    "Response status is ${response.responseStatus}"
                                )
                            )
                        }
                    }
                }
            } catch (ex: Exception) {
                // ex.message can be null, so the errorMessage posted below may be null as well.
                FdLog.e(TAG, "Error in bravebex auth: ${ex.message}")

                eventBus.post(
                    BravebexAuthResponseEvent(
                        request,
                        IResponseEvent.TEMPORARY_ERROR,
                        "",
                        null,
                        ex.message
                    )
                )
            }
        }
    }

    companion object {
        /**
         * A fixed log tag, used only by the catch block's FdLog.e call.
         */
        val TAG = "javaClass"
    }
}
