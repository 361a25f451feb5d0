/*
 * Handles social requests that update a user's profile. handle passes a matching request to
 * updateUserProfile, which first posts an in-progress result event. It then sends a JSON PUT to
 * users/{userId} with the token held by the SocialSubhandler base, and finally posts a success or
 * error event. Every event carries the caller's requestIdentity and the original bundle, so
 * listeners can match it to their request.
 */
package com.bravebex.networking.services.subhandlers

import android.os.Bundle

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.FetchResponse
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.events.SocialUpdateUserResultEvent
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.google.gson.JsonObject

class UserSubhandler(
    val eventBus: IEventBus,
    tokenProvider: IAuthDataProvider,
    private val networkConfig: INetworkConfiguration,
    private val fetcher: IFetcher
) : SocialSubhandler(tokenProvider) {

    /**
     * This value must match the requestMean that handle dispatches on, since any other value falls
     * through the when and does nothing.
     */
    override val identitiesCanHandle: List<Int>
        get() = listOf(23)

    override fun handle(event: SocialRequestEvent) {
        when (event.requestMean) {
            23 -> updateUserProfile(event.bundle, event.requestIdentity)
        }
    }

    private fun updateUserProfile(bundle: Bundle, requestIdentity: Int) {
        // The token is read once here, before any event is posted, and that same value goes on the
        // request.
        val token: String? = this.token
        // Without a "userId" entry the request targets users/me.
        val userId = bundle.getString("userId", "me")

        // Result states: 0 = in progress, 1 = success, 2 = error
        eventBus.post(
            SocialUpdateUserResultEvent(
                requestIdentity,
                0,
                bundle
            )
        )

        try {
            // Only keys present in the bundle become JSON properties, so the PUT carries just the
            // fields the caller supplied, and an empty bundle sends an empty object.
            val jsonObject = JsonObject()
            if (bundle.containsKey("username")) {
                jsonObject.addProperty("username", bundle.getString("username"))
            }
            if (bundle.containsKey("firstname")) {
                jsonObject.addProperty("firstname", bundle.getString("firstname"))
            }
            if (bundle.containsKey("lastname")) {
                jsonObject.addProperty("lastname", bundle.getString("lastname"))
            }
            if (bundle.containsKey("title")) {
                jsonObject.addProperty("title", bundle.getString("title"))
            }

            val response: FetchResponse = ApiRequestBuilder.create(networkConfig, fetcher)
                .contentJson()
                .forResource("users")
                .forResource(userId)
                .withJsonBody(jsonObject)
                .withUserToken(token)
                .verb("PUT")
                .execute()

            // A response counts as success only if it has content and parseActionResult accepts
            // its text.
            val success = response.successWithContent() && parseActionResult(response.responseText)

            if (FdLog.isAvailable()) {
                FdLog.d(TAG, String.format("update user profile, url: %s, result: %s", response.request.url, success))
            }

            eventBus.post(
                SocialUpdateUserResultEvent(
                    requestIdentity,
                    if (!success) 2 else 1,
                    bundle
                )
            )
        } catch (e: Exception) {
            // An exception is logged and reported to listeners as a result event with state 2.
            FdLog.e(TAG, e)
            eventBus.post(
                SocialUpdateUserResultEvent(
                    requestIdentity,
                    2,
                    bundle
                )
            )
        }
    }
}
