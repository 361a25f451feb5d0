/*
 * Serves two comment requests for a resource: a paged list of comments and a timeline of comments
 * grouped into intervals. A SocialRequestEvent reaches handle, which picks requestComments or
 * requestCommentsTimeline by its requestMean. Each method reads its options from the event's
 * Bundle and builds a GET path under resources/{resourceid}/comments with ApiRequestBuilder. It
 * runs the call on the calling thread and reports progress on the event bus: code 0 before the
 * call, then 1 with parsed results or 2 with none. Both methods take the auth token from the
 * SocialSubhandler base class.
 */
package com.bravebex.networking.services.subhandlers

import android.os.Bundle
import android.text.TextUtils

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.getHeaderValue
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.events.SocialCommentsEvent
import com.bravebex.networking.events.SocialCommentsTimelineEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.ResourceItem
import com.bravebex.networking.model.TimelineIntervalItem
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.utils.ServerTimeUtils

import org.json.JSONArray
import org.json.JSONException

class CommentsSubhandler(
    val eventBus: IEventBus,
    tokenProvider: IAuthDataProvider,
    private val networkConfig: INetworkConfiguration,
    private val fetcher: IFetcher
) : SocialSubhandler(tokenProvider) {

    /**
     * Request means 10 (timeline) and 11 (comment list); the getter builds a new list on each
     * access.
     */
    override val identitiesCanHandle: List<Int> get() {
        return listOf(
            10,
            11
        )
    }

    /**
     * Any other requestMean falls through with no event posted.
     */
    override fun handle(event: SocialRequestEvent) {
        when (event.requestMean) {
            10 ->
                requestCommentsTimeline(event.bundle, event.requestIdentity)
            11 ->
                requestComments(event.bundle, event.requestIdentity)
        }
    }

    fun requestComments(bundle: Bundle, requestId: Int) {
        FdLog.d(TAG, "requestComments")
        val profileToken = token
        val resourceId = bundle.getString("resourceid", null)
        FdLog.d(TAG, "requestComments, resourceId: $resourceId hasProfileToken: ${!profileToken.isNullOrEmpty()}")
        // A missing or empty resourceid posts code 2 and returns before the code 0 event, so
        // listeners may see a failure with no start event.
        if (TextUtils.isEmpty(resourceId)) {
            eventBus.post(SocialCommentsEvent(requestId, 2))
            return
        }
        val sort = bundle.getString("sort", null)
        val fields = bundle.getString("fields", null)
        val filter = bundle.getString("filter", null)
        val query = bundle.getString("query", null)
        // The -1 defaults mark numeric options that are absent; the checks below leave those
        // parameters off the query.
        val page = bundle.getInt("page", -1)
        val perPage = bundle.getInt("per_page", -1)
        val skip = bundle.getInt("skip", -1)
        val limit = bundle.getInt("limit", -1)
        eventBus.post(SocialCommentsEvent(requestId, 0, bundle))
        // The run block yields the parsed list (null on failure) and the X-Total-Count total, so a
        // single event can be posted after it whatever path was taken.
        val parsedResult: Pair<ArrayList<ResourceItem>?, Int> = run {
            var total = 0
            try {
                val requestHeaders = Bundle(2)
                requestHeaders.putString(
                    "Content-type",
                    "application/json"
                )
                // The Authorization header is added only when a token exists.
                if (!profileToken.isNullOrEmpty()) {
                    requestHeaders.putString("Authorization", "Bearer $profileToken")
                }
                val apiBuilder = ApiRequestBuilder.create(networkConfig, fetcher)
                    .withUserToken(profileToken)
                    .forResource("resources")
                    .forResource(resourceId)
                    .forResource("comments")
                    .withOptionalParameter("q", query?.trim { it <= ' ' })
                    .withOptionalParameter("fields", fields)
                    .withOptionalParameter("sort", sort)
                    .withOptionalParameter("filter", filter)
                // page and skip are sent when zero or more, but per_page and limit only when
                // positive, so 0 is a valid page or skip and never a page size.
                if (page >= 0) {
                    apiBuilder.withParameter("page", page.toString())
                }
                if (perPage > 0) {
                    apiBuilder.withParameter("per_page", perPage.toString())
                }
                if (skip >= 0) {
                    apiBuilder.withParameter("skip", skip.toString())
                }
                if (limit > 0) {
                    apiBuilder.withParameter("limit", limit.toString())
                }
                val httpResponse = apiBuilder.execute()
                // A null response or one without success content gives (null, 0) and so a code 2
                // event.
                if (httpResponse == null || !httpResponse.successWithContent()) {
                    return@run Pair(null, 0)
                }
                val startTimeStamp = System.currentTimeMillis()
                val serverTimestamp = ServerTimeUtils.getCurrentServerTime(httpResponse)
                val totalCountStr = httpResponse.getHeaderValue("X-Total-Count")
                // A non-numeric header throws NumberFormatException before total is assigned, so
                // the catch leaves total at 0.
                total = if (totalCountStr != null) totalCountStr.toInt() else 0
                // Difference between the server clock and the local clock
                val timeOffset = serverTimestamp - startTimeStamp
                return@run Pair(parseResources(httpResponse.responseText, timeOffset), total)
            } catch (e: Exception) {
                FdLog.e(TAG, e)
            }
            // Reached only through the catch. If parsing fails after total was set, that total
            // still goes out with a null list.
            Pair(null, total)
        }
        val (result, total) = parsedResult
        // Code 1 means a list was parsed, even an empty one. Code 2 covers every failure path.
        val type = if (result != null) {
            1
        } else {
            2
        }
        eventBus.post(SocialCommentsEvent(requestId, type, bundle, result, total))
    }

    fun requestCommentsTimeline(bundle: Bundle, requestId: Int) {
        FdLog.d(TAG, "requestCommentsTimeline")
        val profileToken = token
        FdLog.d(TAG, "requestCommentsTimeline,  hasProfileToken: ${!profileToken.isNullOrEmpty()}")
        val resourceId = bundle.getString("resourceid", null)
        val fields = bundle.getString("fields", null)
        val filter = bundle.getString("filter", null)
        val page = bundle.getInt("page", -1)
        val perPage = bundle.getInt("per_page", -1)
        // interval defaults to 500 and is always sent, since its string is never null.
        val interval = bundle.getInt("interval", 500)
        var parsedResponse: ArrayList<TimelineIntervalItem>? = null
        var total = 0
        var type: Int
        // With no resourceid no request is made and no code 0 event is posted; the code below then
        // reports code 2 with a null list and total 0.
        if (!resourceId.isNullOrEmpty()) {
            eventBus.post(
                SocialCommentsTimelineEvent(
                    requestId, 0, bundle
                )
            )
            try {
                val requestHeaders = Bundle(2)
                requestHeaders.putString(
                    "Content-type", "application/json"
                )
                if (!TextUtils.isEmpty(profileToken)) {
                    requestHeaders.putString("Authorization", "Bearer $profileToken")
                }
                val apiBuilder = ApiRequestBuilder.create(networkConfig, fetcher)
                    .withUserToken(profileToken)
                    .forResource("resources")
                    .forResource(resourceId)
                    .forResource("comments")
                    .forResource("timeline")
                    .withOptionalParameter("fields", fields)
                    .withOptionalParameter("filter", filter)
                    .withOptionalParameter("interval", interval.toString())
                if (page >= 0) {
                    apiBuilder.withParameter("page", page.toString())
                }
                if (perPage > 0) {
                    apiBuilder.withParameter("per_page", perPage.toString())
                }
                val httpResponse = apiBuilder.execute()
                if (httpResponse != null && httpResponse.successWithContent()) {
                    val startTimeStamp = System.currentTimeMillis()
                    val serverTimestamp = ServerTimeUtils.getCurrentServerTime(httpResponse)
                    val totalCountStr = httpResponse.getHeaderValue("X-Total-Count")
                    total = if (totalCountStr != null) totalCountStr.toInt() else 0
                    val timeOffset = serverTimestamp - startTimeStamp
                    parsedResponse = parseTimelineIntervals(httpResponse.responseText, timeOffset)
                }
            } catch (e: Exception) {
                FdLog.e(TAG, e)
            }
        }
        // parseTimelineIntervals never returns null, so every successful response with content
        // gives code 1. This holds even when the body fails to parse, in which case the list is
        // empty or partial.
        type = if (parsedResponse != null) {
            1
        } else {
            2
        }
        eventBus.post(SocialCommentsTimelineEvent(requestId, type, bundle, parsedResponse, total))
    }

    /**
     * A JSONException stops the loop but keeps the intervals added so far, so the caller gets a
     * partial list rather than null.
     */
    private fun parseTimelineIntervals(jsonString: String, serverTimeDelta: Long): ArrayList<TimelineIntervalItem> {
        val result = ArrayList<TimelineIntervalItem>()
        try {
            val jsonArray = JSONArray(jsonString)
            // len is the last index. An empty array gives 0..-1, an empty range, so no intervals
            // are added.
            val len = jsonArray.length() - 1
            for (i in 0..len) {
                val jo = jsonArray.getJSONObject(i)
                val timelineInterval = TimelineIntervalItem()
                // Missing index or count fields default to 0.
                timelineInterval.index = jo.optInt("index", 0)
                timelineInterval.count = jo.optInt("count", 0)
                // optJSONArray gives null when "items" is absent or not an array; that value goes
                // to parseResources unchanged.
                timelineInterval.items = parseResources(jo.optJSONArray("items"), serverTimeDelta)
                result.add(timelineInterval)
            }
        } catch (e: JSONException) {
            FdLog.e(TAG, e)
        }
        return result
    }
}
