/*
 * Serves three kinds of social request, chosen in handle by the request's mean number: a paged
 * event feed, marking one event as read, and a paged stop-watch log history. The feed and history
 * paths post a first status event on the bus and run a fetch whose result is read synchronously.
 * They then parse the JSON array body and post a final event with status 1 and the items, or
 * status 2 when fetching or parsing gave nothing. The token comes from the inherited token
 * property. The read path posts no event and only logs. Feed timestamps are shifted by the gap
 * between server and device clocks, measured during the same request.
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
import com.bravebex.networking.events.SocialEventsEvent
import com.bravebex.networking.events.SocialLogHistoryEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.EventItem
import com.bravebex.networking.model.LogHistoryItem
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.network.Tools
import com.bravebex.networking.utils.ServerTimeUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class EventsSubhandler(
    val eventBus: IEventBus,
    tokenProvider: IAuthDataProvider,
    private val networkConfig: INetworkConfiguration,
    private val fetcher: IFetcher
) : SocialSubhandler(tokenProvider) {

    /**
     * These numbers must match the branches of the when in handle, since a number listed here but
     * missing there is accepted and then silently ignored.
     */
    override val identitiesCanHandle: List<Int>
        get() = listOf(6, 19, 20)

    /**
     * scope 0 gives the global feed, 1 the user's own events and 2 the friend events. Any other
     * scope appends no path, so the URL is the root itself. Query parameters are added only when
     * non-empty or in range: page 0 is sent but -1 is not, while per_page needs at least 1.
     * Example: scope 1, userId "me", page 2, per_page 20 and empty strings give
     * root/users/me/events?page=2&per_page=20.
     */
    fun getEventsUrl(userId: String,
                     sort: String?,
                     fields: String?,
                     filter: String?,
                     page: Int,
                     per_page: Int,
                     scope: Int): String {
        val uriBuilder = Uri.parse(networkConfig.rootUrl).buildUpon()
        when (scope) {
            0 -> uriBuilder.appendPath("events")
            1 -> uriBuilder
                .appendPath("users")
                .appendPath(userId)
                .appendPath("events")
            2 -> uriBuilder
                .appendPath("users")
                .appendPath(userId)
                .appendPath("friend-events")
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
        if (per_page > 0) {
            uriBuilder.appendQueryParameter("per_page", per_page.toString())
        }
        return uriBuilder.build().toString()
    }

    /**
     * A mean other than 6, 19 or 20 falls through, and nothing is posted for it.
     */
    override fun handle(event: SocialRequestEvent) {
        when (event.requestMean) {
            6 -> requestEvents(event.bundle, event.requestIdentity)
            19 -> requestRead(event.bundle)
            20 -> requestLogHistory(event.bundle, event.requestIdentity)
        }
    }

    /**
     * POSTs to events/{eventId}/read. With no token it does nothing at all. Results and exceptions
     * are only logged, so the caller never hears back.
     */
    private fun requestRead(bundle: Bundle) {
        try {
            val token = token
            if (!TextUtils.isEmpty(token)) {

                val requestBuilder = ApiRequestBuilder.create(networkConfig, fetcher)
                    .forResource("events")
                    .forResource(bundle.getString("eventId"))
                    .forResource("read")
                    .withUserToken(token)

                val fetchResult = requestBuilder
                    .verb("POST")
                    .contentJson()
                    .execute()

                if (fetchResult.successWithContent()) {
                    FdLog.d(TAG, "requestRead: " + fetchResult.responseStatus + "  " + fetchResult.responseText)
                } else {
                    FdLog.d(TAG, "result or result.data is null")
                }
            }
        } catch (e: Exception) {
            FdLog.e(TAG, "Error in requestRead: " + e.message)
        }
    }

    private fun requestLogHistory(bundle: Bundle, requestId: Int) {
        val token = token

        // Status 3 marks a missing token and is posted instead of the 0 that otherwise comes
        // before the fetch.
        if (TextUtils.isEmpty(token)) {
            eventBus.post(SocialLogHistoryEvent(requestId, 3))
            return
        }
        eventBus.post(SocialLogHistoryEvent(requestId, 0))

        var totalCount = 0

        // getInt without a default returns 0 for absent keys, so both values default to 0 and are
        // echoed back in the final event.
        val page = bundle.getInt("page")
        val perPage = bundle.getInt("per_page")

        var items: List<LogHistoryItem>? = null

        try {
            val requestBuilder = ApiRequestBuilder.create(networkConfig, fetcher)
                .forResource("stop-watches")
                .withUserToken(token)
                .withParameter("sort", bundle.getString("sort",  "-created"))
                .withOptionalParameter("filter", bundle.getString("filter", null))
                .withOptionalParameter("page", page.toString())
                .withOptionalParameter("per_page", perPage.toString())
                .verb("GET")

            val fetchResult = requestBuilder
                .contentJson()
                .execute()

            if (fetchResult.successWithContent()) {
                if (FdLog.isAvailable()) {
                    FdLog.d(TAG,
                        String.format(
                            Locale.ENGLISH,
                            "requestLogHistory: %d %s %s",
                            fetchResult.responseStatus,
                            requestBuilder.url,
                            fetchResult.responseText))
                }

                // The header carries the total count across all pages. A non-numeric value makes
                // toInt throw before items is set, so the catch below leaves items null and the
                // status becomes 2.
                val totalCountString = fetchResult.getHeaderValue("X-Total-Count")
                if (totalCountString != null) {
                    totalCount = totalCountString.toInt()
                }
                items = parseLogHistory(fetchResult.responseText)
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

        // A parsed list gives status 1, even when it is empty. A non-success response or any
        // exception gives status 2.
        val requestStatus =
            if (items != null) {
                1
            } else {
                2
            }
        eventBus.post(
            SocialLogHistoryEvent(
                requestId,
                requestStatus,
                totalCount,
                page,
                perPage,
                items))
    }

    private fun requestEvents(bundle: Bundle, requestId: Int) {
        FdLog.d(TAG, "requestEvents")
        val profileToken = this.token
        FdLog.d(TAG, "requestEvents,  hasProfileToken: ${!TextUtils.isEmpty(profileToken)}")
        val scope = bundle.getInt("scope", 0)
        // Only scope 0 may proceed without a token. The check is for null, so an empty token
        // passes here and is simply left out of the Authorization header.
        if (profileToken == null && scope != 0) {
            eventBus.post(SocialEventsEvent(requestId, 2, bundle))
            return
        }
        val userId = bundle.getString("userId", "me")
        val sort = bundle.getString("sort",  "-created")
        val fields = bundle.getString("fields", "type,payload,created_ts,creator,isRead,isFollowing,target")
        val filter = bundle.getString("filter", null)
        // A default of -1 makes getEventsUrl leave out page and per_page.
        val page = bundle.getInt("page", -1)
        val perPage = bundle.getInt("per_page", -1)
        eventBus.post(SocialEventsEvent(requestId, 0, bundle))
        var totalCount: Int
        var items: ArrayList<EventItem>?
        try {
            val headers = Bundle(2)
            headers.putString("Content-type", "application/json")
            if (!TextUtils.isEmpty(profileToken)) {
                headers.putString("Authorization", "Bearer " + profileToken)
            }
            val url = getEventsUrl(userId, sort, fields, filter, page, perPage, scope)
            FdLog.d(TAG, "requestEvents, url: $url")
            val fetchResult = Tools.fetchData(url, null, headers)
            var serverTime: Long
            // A missing result or an empty body counts as failure, so items stays null and the
            // final status is 2.
            if (fetchResult == null || TextUtils.isEmpty(fetchResult.data)) {
                items = null
                totalCount = 0
            } else {
                // clientTime is read just after the fetch returns. Example: server time 1,000,500
                // ms against client time 1,000,000 ms gives serverTimeDiff 500, which parseEvents
                // subtracts from each creation time.
                val clientTime = System.currentTimeMillis()
                serverTime = ServerTimeUtils.getCurrentServerTime(fetchResult)
                val totalCountString = fetchResult.getHeaderValue("X-Total-Count")
                totalCount = totalCountString?.toInt() ?: 0
                val serverTimeDiff = serverTime - clientTime
                try {
                    FdLog.d(TAG, "requestEvents: " + fetchResult.data)
                    // parseEvents handles JSONException itself, so this catch only sees other
                    // exceptions.
                    items = parseEvents(fetchResult.data, serverTimeDiff)
                } catch (e: Exception) {
                    FdLog.e(TAG, e)
                    items = null
                }
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
            totalCount = 0
            items = null
        }
        val status =
            if (items != null) {
                1
            } else {
                2
            }
        // Every event posted here carries the original bundle, so receivers can tell which request
        // parameters the result belongs to.
        eventBus.post(SocialEventsEvent(requestId, status, bundle, items, totalCount))
    }

    /**
     * A JSON error stops the loop but keeps the items parsed before it. A body that is not an
     * array gives an empty list, which the caller still reports as status 1.
     */
    private fun parseEvents(text: String, serverTimeDiff: Long): ArrayList<EventItem> {
        val result: ArrayList<EventItem> = arrayListOf()
        try {
            val data = JSONArray(text)
            var item: JSONObject
            val count = data.length()
            for (i in 0 until count) {
                item = data.getJSONObject(i)
                // optString with a null fallback leaves the field null when its key is absent. The
                // same holds for creator and target fields when those objects are missing.
                val newItem = EventItem(item.optString("_id", null))
                newItem.type = item.optString("type", null)
                var userInfo = item.optJSONObject("creator")
                if (userInfo != null) {
                    newItem.creator = userInfo.optString("username", null)
                    newItem.creatorUid = userInfo.optString("_id", null)
                }

                userInfo = item.optJSONObject("target")
                if (userInfo != null) {
                    newItem.target = userInfo.optString("username", null)
                    newItem.targetUid = userInfo.optString("_id", null)
                }
                // Server timestamps are shifted to the local clock
                var createdTime = item.optLong("created_ts") * 1000
                // created_ts is in seconds and becomes milliseconds above. Zero, including an
                // absent key, is replaced by the current device time. Example: 1000 becomes
                // 1,000,000 ms, and with a diff of 500 it is stored as 999,500.
                if (createdTime == 0L) {
                    createdTime = System.currentTimeMillis()
                } else {
                    createdTime -= serverTimeDiff
                }
                newItem.created = createdTime

                newItem.payload = Tools.fromJson(item.optJSONObject("payload"), null)

                // Both flags default to false when absent or not boolean.
                newItem.isRead = item.optBoolean("isRead", false)
                newItem.isFollowing = item.optBoolean("isFollowing", false)
                result.add(newItem)
            }
        } catch (e: JSONException) {
            FdLog.e(TAG, e)
        }

        return result
    }

    /**
     * Unlike parseEvents, a malformed body or bad element throws here. requestLogHistory's catch
     * then turns that into status 2 and discards every item.
     */
    private fun parseLogHistory(text: String): List<LogHistoryItem> {
        val data = JSONArray(text)
        val count = data.length()
        val items = ArrayList<LogHistoryItem>(count)
        for (i in 0 until count) {
            val item = data.getJSONObject(i)
            items.add(parseLogHistoryItem(item))
        }
        return items
    }

    /**
     * payload, targetId and created_ts are required: a missing one throws JSONException and fails
     * the whole page. created_ts is kept as returned, not converted to milliseconds or shifted by
     * a clock difference. An absent title becomes an empty string, while an absent icon stays
     * null.
     */
    private fun parseLogHistoryItem(json: JSONObject): LogHistoryItem {
        val payload = json.getJSONObject("payload")

        val targetId = json.getString("targetId")
        val createdTs = json.getLong("created_ts")

        val name = payload.optString("title")
        val image = payload.optString("icon", null)

        val tags = payload.optJSONArray("metaTags")
        val allTags = ArrayList<String>()
        if (tags != null) {
            val tagCount = tags.length()
            for (i in 0 until tagCount) {
                val tag = tags.optString(i)
                // Empty tag strings are dropped, so allTags may be shorter than the metaTags
                // array.
                if (!TextUtils.isEmpty(tag)) {
                    allTags.add(tag)
                }
            }
        }

        val resources = Tools.fromJson(payload, null)
        return LogHistoryItem(targetId, createdTs, name, image, allTags.toTypedArray(), resources)
    }
}
