/*
 * Handles two notification requests: fetching the list of available push topics and registering a
 * device token with the server. handle sends code 25 to requestPushTopics and code 26 to
 * registerDevice. Each posts a state-0 event before its network call, then a final event with
 * state 1 on success or 2 otherwise. registerDevice first checks the user's auth token and the
 * token in the bundle, posting state 3 or 2 and returning without any request when either is
 * empty.
 */
package com.bravebex.networking.services.subhandlers

import android.os.Bundle
import android.text.TextUtils
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.events.SocialPushTopicsEvent
import com.bravebex.networking.events.SocialRegistrationDeviceEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONException

class NotificationsSubhandler(
    val eventBus: IEventBus,
    tokenProvider: IAuthDataProvider,
    private val networkConfig: INetworkConfiguration,
    private val fetcher: IFetcher
) : SocialSubhandler(tokenProvider) {

    override val identitiesCanHandle: List<Int>
        get() = listOf(25, 26)

    override fun handle(event: SocialRequestEvent) {
        when (event.requestMean) {
            25 -> requestPushTopics(event.bundle, event.requestIdentity)
            26 -> registerDevice(event.bundle, event.requestIdentity)
        }
    }

    /**
     * No auth-token check is made here, so the state-0 event is posted and a request is sent on
     * every call.
     */
    private fun requestPushTopics(bundle: Bundle, reqType: Int) {
        eventBus.post(SocialPushTopicsEvent(reqType, 0))

        var result: ArrayList<String>? = null
        try {
            val response = ApiRequestBuilder.create(networkConfig, fetcher)
                .withUserToken(token)
                .forResource("notifications")
                .forResource("available-topics")
                .execute()

            if (response.successWithContent()) {
                result = parseTopics(response.responseText)
            } else {
                FdLog.e(TAG, "requested topics list is empty")
            }
        } catch (e: Exception) {
            FdLog.d(TAG, "push topics request", e)
        }

        // State depends only on result being non-null. parseTopics returns a list even for
        // malformed JSON, so any successful reply gives 1, while a failed reply or a thrown
        // exception gives 2.
        val state = if (result != null) 1 else 2

        eventBus.post(SocialPushTopicsEvent(reqType, state, bundle, result))
    }

    /**
     * On a JSONException the entries read so far are kept and returned; a body that is not an
     * array yields an empty list, not an error.
     */
    private fun parseTopics(JSONString: String): ArrayList<String> {
        val res = ArrayList<String>()

        try {
            val arr = JSONArray(JSONString)
            for (i in 0 until arr.length()) {
                res.add(arr.getString(i))
            }
        } catch (e: JSONException) {
            FdLog.e(TAG, e)
        }
        return res
    }

    private fun registerDevice(bundle: Bundle, reqType: Int) {
        val token = this.token
        // tokenMessage is the token to register, taken from the bundle; the inherited token is the
        // user's auth token used for the header.
        val tokenMessage = bundle.getString("token")

        if (TextUtils.isEmpty(token)) {
            eventBus.post(SocialRegistrationDeviceEvent(reqType, 3, bundle))
            return
        }

        if (TextUtils.isEmpty(tokenMessage)) {
            eventBus.post(SocialRegistrationDeviceEvent(reqType, 2, bundle))
            return
        }

        var result = false

        // This progress event is posted without the bundle, unlike the other events in this
        // method.
        eventBus.post(SocialRegistrationDeviceEvent(reqType, 0))
        try {
            // The body is {"token": tokenMessage}, sent with PUT to notifications/register-device.
            val `object` = JsonObject()
            `object`.addProperty("token", tokenMessage)

            val response = ApiRequestBuilder.create(networkConfig, fetcher)
                .forResource("notifications")
                .forResource("register-device")
                .withUserToken(token)
                .contentJson()
                .withJsonBody(`object`)
                .verb("PUT")
                .execute()

            if (!response.successWithContent()) {
                FdLog.e(TAG, "registration device request failed")
            } else {
                result = parseActionResult(response.responseText)
            }
        } catch (e: Exception) {
            FdLog.d(TAG, "registration device request", e)
        }

        // result stays false after a failed response or any exception, so state 1 comes only from
        // a reply that parseActionResult reads as true.
        val state = if (!result) 2 else 1

        eventBus.post(SocialRegistrationDeviceEvent(reqType, state, bundle))
    }
}
