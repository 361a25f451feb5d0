/*
 * Serves four social sharing requests: counting a referral for a user, fetching the current user's
 * referral link, creating a share link for a resource, and loading the resource behind a share id.
 * handle maps request means 27, 28, 29 and 42 to one private method each. Every method builds a
 * request with ApiRequestBuilder, runs it, and posts its own event type with an integer status (1
 * done, 2 failed) plus any result. The first three also post a started status 0 before the
 * request, and the referral link and share link flows stop with status 3 when there is no token.
 * Exceptions inside each request are logged and end as status 2, not rethrown.
 */
package com.bravebex.networking.services.subhandlers

import android.os.Bundle
import android.text.TextUtils
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.events.SocialGetReferralLinkEvent
import com.bravebex.networking.events.SocialIncreaseReferralCountEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.events.SocialResponseShareLinkEvent
import com.bravebex.networking.events.SocialResponseShareResourceEvent
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.parsers.ResourceModelParser
import com.bravebex.networking.utils.ServerTimeUtils
import org.json.JSONException
import org.json.JSONObject

class SharingSubhandler(
        val eventBus: IEventBus,
        tokenProvider: IAuthDataProvider,
        private val networkConfig: INetworkConfiguration,
        private val fetcher: IFetcher
) : SocialSubhandler(tokenProvider) {

    /**
     * Request means dispatched by handle; any other mean reaching this subhandler is ignored.
     */
    override val identitiesCanHandle = listOf(
            27,
            28,
            29,
            42
    )

    override fun handle(event: SocialRequestEvent) {
        when (event.requestMean) {
            27 -> increaseReferralCount(
                    event.bundle,
                    event.requestIdentity
            )
            28 ->
                requestReferralLink(event.bundle, event.requestIdentity)
            29 ->
                requestShareLink(event.bundle, event.requestIdentity)
            42 ->
                requestShareItem(event.bundle, event.requestIdentity)
        }
    }

    // event statuses: 0 started, 1 done, 2 request failed, 3 no token
    private fun increaseReferralCount(bundle: Bundle, identity: Int) {
        val token = token
        val userId = bundle.getString("userId")
        // Without a userId no request is possible, so failure (2) is posted with the original
        // bundle and no started event is sent.
        if (TextUtils.isEmpty(userId)) {
            eventBus.post(SocialIncreaseReferralCountEvent(identity, 2, bundle))
            return
        }
        var isCompleted = false
        eventBus.post(SocialIncreaseReferralCountEvent(identity, 0))
        try {
            val httpRequest = ApiRequestBuilder
                    .create(networkConfig, fetcher)
                    .forResource("users")
                    .forResource(userId)
                    .forResource("referral")
                    .verb("POST")

            // The token is optional here: with no token the referral POST is still sent, just
            // without the user token.
            if (!TextUtils.isEmpty(token)) {
                httpRequest.withUserToken(token)
            }
            val response = httpRequest.execute()
            if (!response.successWithContent()) {
                FdLog.e(SocialSubhandler.TAG, String.format("increase referral count for userId %s", userId))
            } else {
                // parseActionResult accepts either result "success" in any case or success true;
                // anything else leaves status 2.
                isCompleted = parseActionResult(response.responseText)
            }
        } catch (e: Exception) {
            FdLog.d(SocialSubhandler.TAG, "increase referral count request", e)
        }

        eventBus.post(SocialIncreaseReferralCountEvent(identity,
                if (!isCompleted) 2 else 1,
                bundle))
    }

    private fun requestReferralLink(bundle: Bundle, identity: Int) {
        val token = token
        if (TextUtils.isEmpty(token)) {
            eventBus.post(SocialGetReferralLinkEvent(identity, 3, bundle))
            return
        }

        // Status comes from result alone: optString("url") yields an empty string when the key is
        // missing, so a successful response without a url still posts 2.
        var result: String? = null
        eventBus.post(SocialGetReferralLinkEvent(identity, 0))
        try {
            val request = ApiRequestBuilder
                    .create(networkConfig, fetcher)
                    .forResource("users")
                    .forResource("me")
                    .forResource("referral-link")
                    .withUserToken(token)
            val response = request.execute()
            if (!response.successWithContent()) {
                FdLog.e(SocialSubhandler.TAG, "get referral link request failed")
            } else {
                // A malformed body throws JSONException here and is caught below, ending with
                // status 2 and no url.
                val json = JSONObject(response.responseText)
                result = json.optString("url")
            }
        } catch (e: Exception) {
            FdLog.d(SocialSubhandler.TAG, "get referral link request", e)
        }

        eventBus.post(SocialGetReferralLinkEvent(identity,
                if (!TextUtils.isEmpty(result)) 1 else 2,
                bundle,
                result))
    }

    private fun requestShareLink(bundle: Bundle, identity: Int) {
        // Starts empty so that any failure path leaves the final status at 2; only a non-empty
        // parsed url gives 1.
        var shareLink = ""
        val resourceId = bundle.getString("resourceid")
        val token = token

        if (TextUtils.isEmpty(token)) {
            eventBus.post(SocialResponseShareLinkEvent(identity, 3, resourceId))
            return
        }

        eventBus.post(SocialResponseShareLinkEvent(identity, 0, resourceId))

        try {

            // preparing parameters

            val requestBundle = Bundle()
            if (bundle.containsKey("resource")) {
                requestBundle.putBundle("resource", bundle.getBundle("resource"))
            }

            // Providers are always sent, possibly as an empty array; e.g. facebook true and
            // twitter false give ["facebook"].
            val providers: MutableList<String> = ArrayList()

            if (bundle.getBoolean("facebook", false)) {
                providers.add("facebook")
            }

            if (bundle.getBoolean("twitter", false)) {
                providers.add("twitter")
            }

            requestBundle.putStringArray("providers", providers.toTypedArray())

            if (bundle.containsKey("id")) {
                requestBundle.putString("id", bundle.getString("id"))
            }

            // A null or empty message is left out of the body entirely rather than sent as an
            // empty string.
            if (bundle.containsKey("message")) {
                var message = bundle.getString("message")
                if (null == message) {
                    message = ""
                }
                if (message.isNotEmpty()) {
                    requestBundle.putString("message", message)
                }
            }

            val request = ApiRequestBuilder
                    .create(networkConfig, fetcher)
                    .forResource("resources")
                    .forResource(resourceId)
                    .forResource("share")
                    .withJsonBodyFromBundle(requestBundle)
                    .withUserToken(token)
                    .verb("POST")
                    .contentJson()

            // execution
            val response = request.execute()

            if (!response.successWithContent()) {
                FdLog.e(SocialSubhandler.TAG, String.format("requestShareLink for resource %s", resourceId))
            } else {
                shareLink = parseShareUrl(response.responseText)
            }
        } catch (e: Exception) {
            FdLog.d(SocialSubhandler.TAG, "requestShareLink for resource", e)
        }

        eventBus.post(SocialResponseShareLinkEvent(identity,
                if (!TextUtils.isEmpty(shareLink)) 1 else 2,
                resourceId, shareLink, bundle))
    }

    private fun requestShareItem(bundle: Bundle, identity: Int) {
        // Unlike the other flows, this one sends no started event and has no token check; it posts
        // only the final result.
        val shareId = bundle.getString("shareId")
        var resource: ResourceModel? = null
        try {
            val httpRequest = ApiRequestBuilder.create(networkConfig, fetcher)
                    .forResource("shares")
                    .forResource(shareId)
                    .withUserToken(token)
                    .verb("GET")
            val response = httpRequest.execute()
            if (!response.successWithContent()) {
                FdLog.e(SocialSubhandler.TAG, String.format("requestShareItem for share %s", shareId))
            } else {
                val json = response.responseText
                val jsonObject = JSONObject(json)
                val jsonResource = jsonObject.optJSONObject("resource")
                // A response without a resource object keeps resource null, which the final post
                // reports as status 2.
                if (jsonResource != null) {
                    resource = ResourceModelParser.parseResource(jsonResource, ServerTimeUtils.getServerTimeDelta(response))
                }
            }
        } catch (e: Exception) {
            FdLog.d(SocialSubhandler.TAG, "requestShareItem for share", e)
        }

        eventBus.post(SocialResponseShareResourceEvent(identity, if (resource == null) 2 else 1, bundle, resource))
    }

    /**
     * Returns an empty string for malformed JSON or a missing url, which requestShareLink maps to
     * status 2.
     */
    private fun parseShareUrl(json: String) =
            try {
                val jsonObject = JSONObject(json)
                jsonObject.optString("url", "")
            } catch (e: JSONException) {
                FdLog.e(SocialSubhandler.TAG, e)
                ""
            }
}
