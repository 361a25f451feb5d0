/*
 * Routes social request events, by their numeric request code, to five blocking HTTP operations
 * against the configured API root: listing resources, listing a user's reactions, sending a
 * resource action, reporting abuse and posting feedback. Resource and reaction listings always
 * post a status 0 event first. Send and report post status 0 only after their input checks pass,
 * and otherwise post the failure status straight away. Each of these four ends with a second event
 * carrying 1 on success or 2 on failure, while feedback posts nothing. Requests go out either
 * through Tools.fetchData with hand-built headers or through ApiRequestBuilder with the injected
 * configuration and fetcher.
 */
package com.bravebex.networking.services.subhandlers

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.getHeaderValue
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.events.SocialReactionsEvent
import com.bravebex.networking.events.SocialReportResourceEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.events.SocialResourcesEvent
import com.bravebex.networking.events.SocialSendResourceResultEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.model.ResourceItem
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.network.Tools
import com.bravebex.networking.utils.JsonUtils
import com.bravebex.networking.utils.ServerTimeUtils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the current token from the inherited token property at the start of each operation. All
 * work runs on the caller's thread, so handle blocks until the final event is posted.
 */
class ResourcesSubhandler(
        val eventBus: IEventBus,
        tokenProvider: IAuthDataProvider,
        private val networkConfig: INetworkConfiguration,
        private val fetcher: IFetcher
) : SocialSubhandler(tokenProvider) {
    companion object {
        val TAG: String = ResourcesSubhandler::class.java.name
    }

    /**
     * Every code here has a matching branch in handle. A new code must be added in both places, or
     * it will be accepted and then silently do nothing. The getter builds a fresh list on each
     * access.
     */
    override val identitiesCanHandle: List<Int> get() =
            listOf(7, 12, 30, 31, 9)

    /**
     * The when has no else branch, so an unmatched requestMean is ignored without any event or
     * log.
     */
    override fun handle(event: SocialRequestEvent) {
        when (event.requestMean) {
            7 -> requestResources(event.bundle, event.requestIdentity)
            31 -> requestReactions(event.bundle, event.requestIdentity)
            12 -> sendResource(event.bundle, event.requestIdentity)
            30 -> reportResource(event.bundle, event.requestIdentity)
            9 -> requestFeedback(event.bundle)
        }
    }

    /**
     * Fire-and-forget: no event is posted either way, and both the response and any exception are
     * only logged. A rating of 0 is sent because the check is >= 0, and the -1 default leaves it
     * out. With neither rating nor message, an empty JSON object is posted.
     */
    private fun requestFeedback(requestBundle: Bundle) {
        FdLog.d(TAG, "requestFeedback")
        val profileToken = token
        val message = requestBundle.getString("message", null)
        val rating = requestBundle.getInt("rating", -1)
        try {
            val preparedHeaders = Bundle(2)
            preparedHeaders.putString("Content-type", "application/json")
            // The Authorization header is added only when a token exists, so feedback is still
            // sent anonymously.
            if (!TextUtils.isEmpty(profileToken)) {
                preparedHeaders.putString("Authorization", "Bearer " + profileToken)
            }
            val requestUrl = buildFeedbackUrl()
            val jsonObject = JSONObject()
            if (rating >= 0) {
                jsonObject.put("rating", rating)
            }
            if (!TextUtils.isEmpty(message)) {
                jsonObject.put("message", message)
            }
            val jsonPayloads = jsonObject.toString()
            FdLog.d(TAG, "requestFeedback, url: " + requestUrl + "  jsonPayloads: " + jsonPayloads)
            val answer = Tools.fetchData(requestUrl, jsonPayloads, preparedHeaders, "POST")
            if (answer != null && !TextUtils.isEmpty(answer.data)) {
                FdLog.d(TAG, "requestFeedback: $answer")
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
    }

    /**
     * Result status order matters. A missing token without allowUnauthorized gives 3 and is
     * checked first, so a request lacking both token and id reports 3, not 2. A missing id or type
     * gives 2. Only requests that pass both checks post 0 and then a final 1 or 2.
     */
    private fun sendResource(requestBundle: Bundle, requestIdentity: Int) {
        FdLog.d(TAG, "requestSendResource")
        val profileToken = token
        val resourceId = requestBundle.getString("resourceid", null)
        val resourceType = requestBundle.getString("type", null)
        val isAllowUnauthorized = requestBundle.getBoolean("allowUnauthorized", false)
        var payloads: Bundle? = null
        if (requestBundle.containsKey("payloads")) {
            payloads = requestBundle.getBundle("payloads")
        }
        FdLog.d(TAG, "requestSendResource, resourceId: $resourceId profileToken present: ${!TextUtils.isEmpty(profileToken)} method: POST")
        // Writes the resource id as uid into the nested payloads bundle when one was supplied.
        // This runs before validation, so it also happens for requests that are then rejected.
        payloads?.putString("uid", resourceId)
        if (!isAllowUnauthorized && TextUtils.isEmpty(profileToken)) {
            eventBus.post(SocialSendResourceResultEvent(requestIdentity, 3, requestBundle))
        } else if (TextUtils.isEmpty(resourceId) || TextUtils.isEmpty(resourceType)) {
            eventBus.post(SocialSendResourceResultEvent(requestIdentity, 2, requestBundle))
        } else {
            var success = false
            eventBus.post(SocialSendResourceResultEvent(requestIdentity, 0, requestBundle))
            try {
                val preparedHeaders = Bundle(2)
                preparedHeaders.putString("Content-type", "application/json")
                if (!TextUtils.isEmpty(profileToken)) {
                    preparedHeaders.putString("Authorization", "Bearer " + profileToken)
                }
                val requestUrl = buildResourceUrl(resourceId, resourceType)
                val jsonPayloads = JsonUtils.serializeToJson(payloads)
                FdLog.d(TAG, "requestSendResource, url: " + requestUrl + "  jsonPayloads: " + jsonPayloads)
                val answer = Tools.fetchData(requestUrl, jsonPayloads, preparedHeaders, "POST")
                if (answer != null && !TextUtils.isEmpty(answer.data)) {
                    FdLog.d(TAG, "requestSendResource: $answer")
                    // success stays false when the body is null or empty, or when parsing throws,
                    // which all end in status 2.
                    success = parseActionResult(answer.data)
                }
            } catch (e: Exception) {
                FdLog.e(TAG, e)
            }

            eventBus.post(SocialSendResourceResultEvent(requestIdentity,
                    if (success) 1 else 2, requestBundle))
        }
    }

    /**
     * Calls POST resources/{id}/abuse. Unlike sendResource there is no token check here; the token
     * is passed to withUserToken as-is. The early failure and start events omit the request
     * bundle, and only the final event carries it.
     */
    private fun reportResource(requestBundle: Bundle, requestIdentity: Int) {
        val resourceId = requestBundle.getString("resourceid")
        if (TextUtils.isEmpty(resourceId)) {
            eventBus.post(SocialReportResourceEvent(requestIdentity, 2))
        } else {
            var reported = false
            eventBus.post(SocialReportResourceEvent(requestIdentity, 0))
            try {
                val request = ApiRequestBuilder.create(networkConfig, fetcher)
                        .forResource("resources")
                        .forResource(resourceId)
                        .forResource("abuse")
                        .withUserToken(token)
                        .verb("POST")
                        .execute()

                // A failed or empty response leaves reported false, so the final event carries 2.
                if (!request.successWithContent()) {
                    FdLog.e(TAG, "report request failed")
                } else {
                    reported = parseActionResult(request.responseText)
                }
            } catch (e: Exception) {
                // Exceptions are logged at debug level and also end with status 2.
                FdLog.d(TAG, String.format("report request for resource %s", resourceId), e)
            }

            eventBus.post(SocialReportResourceEvent(requestIdentity,
                    if (reported) 1
                    else 2,
                    requestBundle))
        }
    }

    /**
     * Missing bundle values default to null for strings and -1 for page and per_page, and
     * buildResourcesUrl drops those from the URL. The start event is posted before any network
     * work, so a final event always follows it.
     */
    private fun requestResources(requestBundle: Bundle, requestIdentity: Int) {
        FdLog.d(TAG, "requestResources")
        val profileToken = token
        FdLog.d(TAG, "requestResources,  profileToken present: " + !TextUtils.isEmpty(profileToken))
        val sort = requestBundle.getString("sort", null)
        val fields = requestBundle.getString("fields", null)
        val filter = requestBundle.getString("filter", null)
        val query = requestBundle.getString("query", null)
        val page = requestBundle.getInt("page", -1)
        val perPage = requestBundle.getInt("per_page", -1)
        var totalCount = 0
        eventBus.post(SocialResourcesEvent(requestIdentity, 0, requestBundle))
        var responseItems: ArrayList<ResourceItem>? = null
        try {
            val preparedHeaders = Bundle(2)
            preparedHeaders.putString("Content-type", "application/json")
            if (!TextUtils.isEmpty(profileToken)) {
                preparedHeaders.putString("Authorization", "Bearer " + profileToken)
            }
            val requestUrl = buildResourcesUrl(sort, fields, filter, page, perPage, query)
            FdLog.d(TAG, "requestResources, url: $requestUrl")
            val answer = Tools.fetchData(requestUrl, null, preparedHeaders)
            if (answer != null && !TextUtils.isEmpty(answer.data)) {
                val current = System.currentTimeMillis()
                val serverTime = ServerTimeUtils.getCurrentServerTime(answer)
                // A non-numeric X-Total-Count throws before parseResources runs. The catch then
                // leaves responseItems null and totalCount 0, giving status 2.
                totalCount = answer.getHeaderValue("X-Total-Count")?.toInt() ?: 0
                // difference between the server clock and the local clock
                val timeOffset = serverTime - current
                // Example: server time 1,000,500 ms against local 1,000,000 ms gives an offset of
                // 500, which parsing subtracts to express server timestamps in local time.
                FdLog.d(TAG, "requestResources: " + answer.data!!)
                responseItems = parseResources(answer.data!!, timeOffset)
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

        // Status depends only on whether a list was produced, so an empty list still reports 1.
        eventBus.post(SocialResourcesEvent(requestIdentity,
                if (responseItems != null) 1 else 2,
                requestBundle,
                responseItems,
                totalCount))
    }

    /**
     * Calls resources/reacted-by/{userId} with defaults of "me" for the user and
     * newest-reaction-first sorting. The token is attached only when present, so reactions can be
     * requested anonymously.
     */
    private fun requestReactions(requestBundle: Bundle, requestIdentity: Int) {
        FdLog.d(TAG, "requestReactions")
        val profileToken = token
        FdLog.d(TAG, "requestReactions,  profileToken present: " + !TextUtils.isEmpty(profileToken))
        val userId = requestBundle.getString("userId", "me")
        val sort = requestBundle.getString("sort", "-reaction.created")
        // The default field list includes the reaction.*, connections.*, count, metaTags,
        // duration, pubDate and created_ts values that parseReactionItems reads. A caller
        // overriding fields without them gets items with no type, creator or connections.
        val fields = requestBundle.getString("fields",
                "icon,title,duration,metaTags,viewCount,reactionCount,created_ts,totalConnectionCount,details,count,myReaction,isBookmarkedByMe,ownerFacebookId,description,url,author,pubDate,type,notSafe,source._id,source.title,source.iconUrl,source.type,source.notSafe,source.rssUrl,reaction.type,reaction.user,reaction.created,reaction.created_ts,connections.username,connections.firstName,connections.lastName")
        val filter = requestBundle.getString("filter", null)
        val page = requestBundle.getInt("page", -1)
        val perPage = requestBundle.getInt("per_page", -1)
        var totalCount = 0
        eventBus.post(SocialReactionsEvent(requestIdentity, 0, requestBundle))
        var responseItems: ArrayList<ResourceItem>? = null
        try {
            val request = ApiRequestBuilder.create(networkConfig, fetcher)
                    .forResource("resources")
                    .forResource("reacted-by")
                    .forResource(userId)
                    .withOptionalParameter("filter", filter)
                    .withOptionalParameter("fields", fields)
                    .withOptionalParameter("sort", sort)
                    .withOptionalParameter("page", page.takeIf { it >= 0 }?.toString())
                    .withOptionalParameter("per_page", perPage.takeIf { it > 0 }?.toString())

            if (!TextUtils.isEmpty(profileToken)) {
                request.withUserToken(profileToken)
            }
            val answer = request.execute()
            // The same clock-offset and total-count handling as requestResources applies,
            // including the status 2 outcome on a non-numeric total header.
            if (answer.successWithContent()) {
                val current = System.currentTimeMillis()
                val serverTime = ServerTimeUtils.getCurrentServerTime(answer)
                totalCount = answer.getHeaderValue("X-Total-Count")?.toInt() ?: 0
                // difference between the server clock and the local clock
                val timeOffset = serverTime - current
                FdLog.d(TAG, "requestReactions: " + answer.responseText)
                responseItems = parseReactionItems(answer.responseText, timeOffset)
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

        // A body that is not a JSON array still reports 1, because parseReactionItems logs the
        // error and returns an empty list rather than null.
        eventBus.post(SocialReactionsEvent(requestIdentity,
                if (responseItems != null) 1 else 2,
                requestBundle,
                responseItems,
                totalCount))
    }

    /**
     * A JSONException from any element propagates to the per-item catch in parseReactionItems,
     * which drops that whole reaction item.
     */
    @Throws(JSONException::class)
    private fun parseStringArray(strings: JSONArray): ArrayList<String> {
        val result = ArrayList<String>()
        (0 until strings.length()).forEach { result.add(strings.getString(it)) }
        return result
    }

    /**
     * Each array element is parsed inside its own try, so one malformed element is logged and
     * skipped while the rest are kept.
     */
    private fun parseReactionItems(content: String?, timeOffset: Long): ArrayList<ResourceItem> {
        val outputResponse = ArrayList<ResourceItem>()
        var responsesArray: JSONArray? = null
        try {
            responsesArray = JSONArray(content)
        } catch (e: JSONException) {
            FdLog.e(TAG, e)
        }

        if (responsesArray != null) {
            for (i in 0 until responsesArray.length()) {
                try {
                    val jsonObject = responsesArray.getJSONObject(i)
                    val item = ResourceItem()
                    // created_ts is in seconds and is scaled to milliseconds. Example: 100 gives
                    // 100,000 ms, and with an offset of 500 item.created becomes 99,500. A missing
                    // or zero value falls back to the current local time.
                    val createdTime = jsonObject.optLong("created_ts") * 1000
                    item.created = if (createdTime == 0L)
                        System.currentTimeMillis()
                    else
                        createdTime - timeOffset

                    // The listed keys are the ones given specific handling below, where metaTags,
                    // connections, count, duration and pubDate are re-put with typed values and
                    // reaction is read into item fields.
                    val itemInfoBundle = Tools.fromJson(jsonObject, "metaTags", "connections", "reaction", "count", "duration", "pubDate")
                    var jsonArray = jsonObject.optJSONArray("metaTags")
                    if (jsonArray != null) {
                        val metaTags = parseStringArray(jsonArray)
                        itemInfoBundle.putStringArray("metaTags", metaTags.toTypedArray())
                    }

                    jsonArray = jsonObject.optJSONArray("connections")
                    if (jsonArray != null) {
                        // A non-object entry in connections makes parseProfileItems throw, which
                        // drops the whole reaction item.
                        itemInfoBundle.putParcelableArrayList("connections", parseProfileItems(jsonArray))
                    }

                    val countJsonObject = jsonObject.optJSONObject("count")
                    itemInfoBundle.putBundle("count", Tools.fromJson(countJsonObject))
                    // Missing duration or pubDate is stored as 0.
                    itemInfoBundle.putLong("duration", jsonObject.optLong("duration"))
                    itemInfoBundle.putLong("pubDate", jsonObject.optLong("pubDate"))
                    item.payload = itemInfoBundle

                    val reactionJsonObject = jsonObject.optJSONObject("reaction")
                    if (reactionJsonObject != null) {
                        // The null fallbacks leave type, creator and creatorUid null when the
                        // reaction or its user object lacks those keys.
                        item.type = reactionJsonObject.optString("type", null)
                        val userJsonObject = reactionJsonObject.optJSONObject("user")
                        if (userJsonObject != null) {
                            item.creator = userJsonObject.optString("username", null)
                            item.creatorUid = userJsonObject.optString("_id", null)
                        }
                    }

                    outputResponse.add(item)
                } catch (e: Exception) {
                    FdLog.e(TAG, e)
                }

            }
        }

        return outputResponse
    }

    /**
     * Throws if any entry is not a JSON object, rather than skipping it.
     */
    @Throws(JSONException::class)
    private fun parseProfileItems(jsonArray: JSONArray): ArrayList<ProfileItem> {
        val profiles = ArrayList<ProfileItem>()
        (0 until jsonArray.length())
                .map { jsonArray.getJSONObject(it) }
                .forEach { profileJson ->
                    // entries without an id are skipped
                    val uid = profileJson.optString("_id", null)
                    if (uid != null) {
                        val profile = ProfileItem()
                        profile.uid = uid
                        // optString without a fallback yields an empty string when username is
                        // missing, whereas first and last names become null.
                        profile.username = profileJson.optString("username")
                        profile.firstName = profileJson.optString("firstName", null)
                        profile.lastName = profileJson.optString("lastName", null)
                        profiles.add(profile)
                    }
                }
        return profiles
    }

    /**
     * Parameters are appended in a fixed order: q, fields, sort, filter, page, per_page, with the
     * builder encoding each value. Example: query "  cats ", page 0 and perPage 0 give
     * resources?q=cats&page=0. The query is trimmed, page 0 is kept, and per_page 0 is dropped.
     */
    private fun buildResourcesUrl(
            sort: String?, fields: String?, filter: String?, page: Int, perPage: Int, query: String?): String {

        val uriBuilder = Uri.parse(networkConfig.rootUrl)
                .buildUpon()
                .appendPath("resources")

        if (query != null && query.isNotBlank()) {
            uriBuilder.appendQueryParameter("q", query.trim { it <= ' ' })
        }

        if (!TextUtils.isEmpty(fields)) {
            uriBuilder.appendQueryParameter("fields", fields)
        }

        if (!TextUtils.isEmpty(sort)) {
            uriBuilder.appendQueryParameter("sort", sort)
        }

        if (!TextUtils.isEmpty(filter)) {
            uriBuilder.appendQueryParameter("filter", filter)
        }

        if (page >= 0) {
            uriBuilder.appendQueryParameter("page", page.toString())
        }

        if (perPage > 0) {
            uriBuilder.appendQueryParameter("per_page", perPage.toString())
        }

        return uriBuilder.build().toString()
    }

    /**
     * Builds rootUrl/feedbacks/application with no query parameters.
     */
    private fun buildFeedbackUrl(): String =
            Uri.parse(networkConfig.rootUrl)
                    .buildUpon()
                    .appendPath("feedbacks")
                    .appendPath("application")
                    .build()
                    .toString()

    /**
     * Builds rootUrl/resources/{id}/{type}. appendPath encodes each segment, so a slash inside the
     * id or type is escaped instead of adding a path level.
     */
    private fun buildResourceUrl(resourceId: String, type: String): String =
            Uri.parse(networkConfig.rootUrl)
                    .buildUpon()
                    .appendPath("resources")
                    .appendPath(resourceId)
                    .appendPath(type)
                    .build()
                    .toString()
}
