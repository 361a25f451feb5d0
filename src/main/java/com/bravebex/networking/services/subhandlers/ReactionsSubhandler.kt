/*
 * Runs the reaction requests of the social layer: handle routes each SocialRequestEvent by its
 * requestMean to one of three request methods. Each method reads its parameters from the event's
 * Bundle and builds a URL under networkConfig.rootUrl. It then calls Tools.fetchData with a JSON
 * content type and, when a token exists, a bearer header, and parses the JSON array that comes
 * back. A request that gets as far as the fetch posts two events, state 0 before the fetch and a
 * final state after it; a request rejected in validation posts one event and returns. Every event
 * carries the caller's original bundle.
 */
package com.bravebex.networking.services.subhandlers

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.networking.events.SocialReactionEvent
import com.bravebex.networking.events.SocialReactionsEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.events.SocialSummaryReactionsEvent
import com.bravebex.networking.model.ResourceItem
import com.bravebex.networking.model.SummaryReactionItem
import com.bravebex.networking.services.network.Tools
import com.bravebex.networking.utils.JsonUtils
import com.bravebex.networking.utils.ServerTimeUtils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Result states posted with events: 0 connecting, 1 success, 2 failed / wrong parameters, 3 no token
class ReactionsSubhandler(
    val eventBus: IEventBus,
    tokenProvider: IAuthDataProvider,
    private val networkConfig: INetworkConfiguration
) : SocialSubhandler(tokenProvider) {

    /**
     * Holds the same four request means that handle switches on; a mean added here without a
     * branch in handle would be accepted but would post no event.
     */
    override val identitiesCanHandle: List<Int> get() {
        return listOf(8, 4, 5, 3)
    }

    /**
     * Means 4 and 5 share one method and differ only in the HTTP verb (POST adds, DELETE removes).
     * Any other mean falls through without posting an event.
     */
    override fun handle(event: SocialRequestEvent) {
        when (event.requestMean) {
            3 -> requestReactionsSummary(
                event.bundle,
                event.requestIdentity
            )
            8 -> requestReactions(
                event.bundle,
                event.requestIdentity
            )
            4 -> requestActionReaction(
                event.bundle,
                "POST",
                event.requestIdentity
            )
            5 -> requestActionReaction(
                event.bundle,
                "DELETE",
                event.requestIdentity
            )
        }
    }

    /**
     * Adds or removes a reaction of a given type on a resource. The token is checked before the
     * parameters, so a call with no token and no resourceid reports 3, not 2. The final state is 1
     * only when a non-empty body makes parseActionResult return true. A null response, an empty
     * body or any exception ends in 2.
     */
    fun requestActionReaction(bundle: Bundle, method: String, requestId: Int) {
        FdLog.d(TAG, "requestActionReaction")
        val profileToken = token
        val resourceId = bundle.getString("resourceid", null)
        val type = bundle.getString("type", null)
        val payloads: Bundle? =
            if (bundle.containsKey("payloads")) bundle.getBundle("payloads") else null
        var success = false
        FdLog.d(
            TAG,
            "requestActionReaction, resourceId: $resourceId method: $method"
        )
        // This runs before any check, so the payloads bundle taken from the caller's bundle gets a
        // uid (null when resourceid is missing) even if the request is then rejected.
        payloads?.putString("uid", resourceId)
        if (TextUtils.isEmpty(profileToken)) {
            eventBus.post(SocialReactionEvent(requestId, 3, bundle))
            return
        }
        if (TextUtils.isEmpty(resourceId) || TextUtils.isEmpty(type)) {
            eventBus.post(SocialReactionEvent(requestId, 2, bundle))
            return
        }
        eventBus.post(SocialReactionEvent(requestId, 0, bundle))
        try {
            val headers = Bundle(2)
            headers.putString("Content-type", "application/json")
            if (!TextUtils.isEmpty(profileToken)) {
                headers.putString("Authorization", "Bearer $profileToken")
            }
            // The non-null assertions hold because the empty check above has already returned on
            // null. With resourceid "r1" and type "like", the URL is
            // rootUrl/resources/r1/type/like.
            val url = getResourcesActionUrl(resourceId!!, type!!)
            val jsonPayloads = JsonUtils.serializeToJson(payloads)
            FdLog.d(TAG, "requestActionReaction, url: $url  jsonPayloads: $jsonPayloads")
            val data = Tools.fetchData(url, jsonPayloads, headers, method)
            if (data != null && !TextUtils.isEmpty(data.data)) {
                FdLog.d(TAG, "requestActionReaction: $data")
                val reactionResult = data.data
                success = parseActionResult(reactionResult)
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
        // Reached after a fetch or a caught exception, so each accepted request posts exactly one
        // final event after its state 0.
        eventBus.post(
            SocialReactionEvent(
                requestId,
                if (success) 1 else 2,
                bundle
            )
        )
    }

    /**
     * Fetches a page of reactions. It needs no token, because the Authorization header is simply
     * left out when the token is empty, and it does no validation, so it always posts state 0. The
     * final state is 1 whenever parsing ran, even if the list is empty.
     */
    fun requestReactions(bundle: Bundle, requestId: Int) {
        FdLog.d(TAG, "requestReactions")
        val profileToken = token
        val sort = bundle.getString("sort", null)
        val fields = bundle.getString("fields", null)
        val filter = bundle.getString("filter", null)
        // A value of -1 means the parameter is left out of the URL. Page 0 is still sent, but
        // per_page 0 is not, because the two use different bounds in getReactionsUrl.
        val page = bundle.getInt("page", -1)
        val perPage = bundle.getInt("per_page", -1)
        var result: ArrayList<ResourceItem>? = null
        var dataCount = 0
        eventBus.post(SocialReactionsEvent(requestId, 0, bundle))
        try {
            val headers = Bundle(2)
            headers.putString("Content-type", "application/json")
            if (!TextUtils.isEmpty(profileToken)) {
                headers.putString("Authorization", "Bearer $profileToken")
            }
            val url = getReactionsUrl(sort, fields, filter, page, perPage)
            FdLog.d(TAG, "requestReactions, url: $url")
            val data = Tools.fetchData(url, null, headers)
            if (data != null && !TextUtils.isEmpty(data.data)) {
                // The offset is serverTime minus deviceTime. If the server clock is 5000 ms ahead,
                // the offset is 5000, and a created_ts of 100 s becomes 100000 - 5000 = 95000 ms
                // on the device clock.
                val deviceTime = System.currentTimeMillis()
                val serverTime = ServerTimeUtils.getCurrentServerTime(data)
                val totalCount = data.getHeaderValue("X-Total-Count") ?: "0"
                // A non-numeric X-Total-Count throws here, before result is set. The catch then
                // leaves result null (state 2) and dataCount at 0. A missing header counts as 0.
                dataCount = Integer.valueOf(totalCount)
                FdLog.d(TAG, "requestReactions: ${data.data}")
                result = parseResourceItems(data.data, serverTime - deviceTime)
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
        eventBus.post(
            SocialReactionsEvent(
                requestId,
                if (result != null) 1 else 2,
                bundle,
                result,
                dataCount
            )
        )
    }

    /**
     * Fetches per-type reaction counts for one resource. An empty or missing resourceid posts
     * state 2 without a preceding state 0. The token is optional, as in requestReactions.
     */
    fun requestReactionsSummary(bundle: Bundle, requestId: Int) {
        FdLog.d(TAG, "requestReactionsSummary")
        val profileToken = token
        val resourceId = bundle.getString("resourceid", null)
        FdLog.d(TAG, "requestReactionsSummary, resourceId: $resourceId")
        if (TextUtils.isEmpty(resourceId)) {
            eventBus.post(
                SocialSummaryReactionsEvent(
                    requestId,
                    2,
                    bundle
                )
            )
            return
        }
        eventBus.post(SocialSummaryReactionsEvent(requestId, 0, bundle))
        val sort = bundle.getString("sort", null)
        val fields = bundle.getString("fields", null)
        val filter = bundle.getString("filter", null)
        val page = bundle.getInt("page", -1)
        val perPage = bundle.getInt("per_page", -1)
        var result: ArrayList<SummaryReactionItem>? = null
        try {
            val headers = Bundle(2)
            headers.putString("Content-type", "application/json")
            if (!TextUtils.isEmpty(profileToken)) {
                headers.putString("Authorization", "Bearer $profileToken")
            }
            val url = getResourcesSummaryUrl(resourceId!!, sort, fields, filter, page, perPage)
            FdLog.d(TAG, "requestReactionsSummary, url: $url")
            val data = Tools.fetchData(url, null, headers)
            if (data != null && !TextUtils.isEmpty(data.data)) {
                FdLog.d(TAG, "requestReactionsSummary: $data")
                // Malformed JSON still yields a non-null list, possibly empty, so the final state
                // is 1 once a non-empty body arrives.
                result = parseSummaryReactionItems(data.data)
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
        eventBus.post(
            SocialSummaryReactionsEvent(
                requestId,
                if (result != null) 1 else 2,
                bundle,
                result
            )
        )
    }

    /**
     * A JSONException stops the loop, and the items parsed before the bad entry are still
     * returned. Missing type, _id, username or _id of the user stay null; the creator fields are
     * set only when a user object exists.
     */
    private fun parseResourceItems(result: String, localTimeOffset: Long): ArrayList<ResourceItem> {
        val items = ArrayList<ResourceItem>()
        try {
            val arrayJSON = JSONArray(result)
            val len = arrayJSON.length()
            for (i in 0 until len) {
                val jsonObject = arrayJSON.getJSONObject(i)
                val item = ResourceItem()
                item.type = jsonObject.optString("type", null)
                item.id = jsonObject.optString("_id", null)
                // created_ts is in seconds and is scaled to milliseconds. When it is missing or 0,
                // optLong gives 0, and created falls back to the current device time with no
                // offset applied.
                val time = jsonObject.optLong("created_ts") * 1000
                item.created = if (time == 0L) System.currentTimeMillis() else time - localTimeOffset
                item.payload = Tools.fromJson(jsonObject.optJSONObject("payload"), null)
                val userObject = jsonObject.optJSONObject("user")
                if (userObject != null) {
                    item.creator = userObject.optString("username", null)
                    item.creatorUid = userObject.optString("_id", null)
                }
                items.add(item)
            }
        } catch (e: JSONException) {
            FdLog.e(TAG, e)
        }
        return items
    }

    /**
     * Each entry gives a type, a count that defaults to 0 and an isAdded flag taken from
     * isUserReacted (default false). On a JSONException the entries parsed so far are returned.
     */
    private fun parseSummaryReactionItems(result: String): ArrayList<SummaryReactionItem> {
        val items = ArrayList<SummaryReactionItem>()
        try {
            val arrayJSON = JSONArray(result)
            val len = arrayJSON.length()
            for (i in 0 until len) {
                val jsonObject = arrayJSON.getJSONObject(i)
                val item = SummaryReactionItem()
                item.type = jsonObject.optString("type", null)
                item.count = jsonObject.optInt("count", 0)
                item.isAdded = jsonObject.optBoolean("isUserReacted", false)
                items.add(item)
            }
        } catch (e: JSONException) {
            FdLog.e(TAG, e)
        }
        return items
    }

    /**
     * Query parameters are appended in the order fields, sort, filter, page, per_page. Strings are
     * skipped only when null, so an empty string still produces "fields=". Example: sort "date",
     * page 2 and perPage 20 give rootUrl/reactions?sort=date&page=2&per_page=20.
     */
    fun getReactionsUrl(
        sort: String?,
        fields: String?,
        filter: String?,
        page: Int,
        perPage: Int
    ): String {
        val uriBuilder = Uri.parse(networkConfig.rootUrl)
            .buildUpon()
            .appendPath("reactions")
        if (fields != null) {
            uriBuilder.appendQueryParameter("fields", fields)
        }
        if (sort != null) {
            uriBuilder.appendQueryParameter("sort", sort)
        }
        if (filter != null) {
            uriBuilder.appendQueryParameter("filter", filter)
        }
        if (page >= 0) {
            uriBuilder.appendQueryParameter("page", page.toString())
        }
        if (perPage > 0) {
            uriBuilder.appendQueryParameter("per_page", perPage.toString())
        }
        val uri = uriBuilder.build()
        return uri.toString()
    }

    /**
     * appendPath encodes each segment, so a slash inside resourceId or type stays within its
     * segment instead of adding a path level.
     */
    fun getResourcesActionUrl(resourceId: String, type: String): String {
        val uri = Uri.parse(networkConfig.rootUrl)
            .buildUpon()
            .appendPath("resources")
            .appendPath(resourceId)
            .appendPath("type")
            .appendPath(type)
            .build()
        return uri.toString()
    }

    /**
     * Same query layout as getReactionsUrl, but empty strings are skipped here as well as null
     * ones. Example: resourceId "r1" with filter "" and page 0 gives
     * rootUrl/resources/r1/summary?page=0.
     */
    fun getResourcesSummaryUrl(
        resourceId: String,
        sort: String?,
        fields: String?,
        filter: String?,
        page: Int,
        perPage: Int
    ): String {
        val uriBuilder = Uri.parse(networkConfig.rootUrl)
            .buildUpon()
            .appendPath("resources")
            .appendPath(resourceId)
            .appendPath("summary")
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
        val uri = uriBuilder.build()
        return uri.toString()
    }
}
