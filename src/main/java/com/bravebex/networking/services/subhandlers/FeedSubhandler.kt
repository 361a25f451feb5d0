/*
 * Fetches the user's feed from the "feed" resource, turns the JSON reply into FeedItem objects and
 * reports progress on the event bus. handle sends request code 18 to requestFeed. requestFeed
 * reads paging, sort, filter, reactions and trending options from the event's bundle, builds a GET
 * request and, on a successful reply, passes the body to parseFeedItems. parseFeedItems walks the
 * top-level array and gives each object to parseFeedItem, which fills one FeedItem and shifts its
 * timestamp by the server-clock offset measured in requestFeed. Unless the token is empty, a
 * request posts a SocialFeedEvent with state 0 first and one with state 1 or 2 last, carrying the
 * list and total count.
 */
package com.bravebex.networking.services.subhandlers

import android.os.Bundle
import android.text.TextUtils
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.getHeaderValue
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.events.SocialFeedEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.CommentModel
import com.bravebex.networking.model.FeedItem
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.parsers.SourceModelParser
import com.bravebex.networking.utils.ServerTimeUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class FeedSubhandler(
    val eventBus: IEventBus,
    tokenProvider: IAuthDataProvider,
    private val networkConfig: INetworkConfiguration,
    private val fetcher: IFetcher
) : SocialSubhandler(tokenProvider) {

    override val identitiesCanHandle: List<Int>
        get() = listOf(18)

    /**
     * Only request code 18 does anything here; any other requestMean falls through the when
     * without posting an event.
     */
    override fun handle(event: SocialRequestEvent) {
        when (event.requestMean) {
            18 -> requestFeed(event.bundle, event.requestIdentity)
        }
    }

    /**
     * result stays null unless the reply succeeded and parsed, and that alone picks the final
     * state; totalCount stays 0 in the same cases.
     */
    private fun requestFeed(bundle: Bundle, reqType: Int) {
        var result: ArrayList<FeedItem>? = null
        var totalCount = 0
        try {
            // The inherited token is read once, so the emptiness check and the request header use
            // the same value.
            val token = token

            // With no token nothing is sent: only a state-3 event is posted, and the method
            // returns before the state-0 and final events.
            if (TextUtils.isEmpty(token)) {
                eventBus.post(
                    SocialFeedEvent(
                        reqType,
                        3,
                        bundle
                    )
                )
                return
            }

            eventBus.post(SocialFeedEvent(reqType, 0, bundle))

            // -1 is the default for a missing key, and these values are sent only when positive,
            // so 0 or a negative value also leaves them out of the request.
            val perPage = bundle.getInt("per_page", -1)
            val page = bundle.getInt("page", -1)
            val reactions = bundle.getString("reactions")
            // 1 = trending, 0 = not trending, -1 = not specified
            val trending = if (bundle.containsKey("trending")){
                if (bundle.getBoolean("trending")) 1 else 0
            } else {
                -1
            }

            // sort is always sent and falls back to "-created" when the bundle has no value.
            val request = ApiRequestBuilder.create(networkConfig, fetcher)
                .forResource("feed")
                .withUserToken(token)
                .withOptionalParameter("filter", bundle.getString("filter", null))
                .withOptionalParameter("fields", bundle.getString("fields", null))
                .withParameter("sort", bundle.getString("sort", "-created"))
                .verb("GET")

            if (!TextUtils.isEmpty(reactions)) {
                request.withOptionalParameter(
                    "reactions",
                    reactions
                )
            }

            // trending goes out as "true" or "false" only when the bundle had the key; -1 leaves
            // it out.
            if (trending >= 0) {
                request.withOptionalParameter("trending", (trending == 1).toString())
            }

            if (perPage > 0) {
                request.withOptionalParameter("per_page", perPage.toString())
            }
            if (page > 0) {
                request.withOptionalParameter("page", page.toString())
            }
            // feedV2=true is added to every feed request.
            request.withOptionalParameter("feedV2", true.toString())

            val response = request.contentJson().execute()

            // correction is the server time read from the reply minus the local time at receipt.
            // For example, server 1,000,005,000 ms and local 1,000,000,000 ms give 5,000, which
            // parseFeedItem subtracts from each item's created time.
            val currentServerTime = System.currentTimeMillis()
            // offset between the server clock and the local clock
            val correction = ServerTimeUtils.getCurrentServerTime(response) - currentServerTime

            if (response.successWithContent()) {

                // The format string containing the whole reply body is built only when logging is
                // available.
                if (FdLog.isAvailable())
                    FdLog.d(
                        TAG, String.format(
                            Locale.ENGLISH,
                            "requestFeed: %d %s %s", response.responseStatus,
                            request.url,
                            response.responseText
                        )
                    )
                // If parsing throws, the catch below logs it and result stays null, which gives
                // state 2.
                result = parseFeedItems(response.responseText, correction)

                // A missing X-Total-Count header counts as 0. A non-numeric value throws after
                // result is already set, so the final event still has state 1 but a totalCount of
                // 0.
                totalCount = (response.getHeaderValue("X-Total-Count") ?: "0").toInt()
            }
        } catch (e: Exception) {
            FdLog.e(TAG, "Error in requestFeed: ", e)
        }

        // Both halves of this condition reduce to result being non-null, so an empty parsed list
        // still yields state 1; only a failed reply or a thrown exception yields 2.
        eventBus.post(
            SocialFeedEvent(
                reqType, if (result != null
                    && result.size > 0
                    || result != null && result.size == 0)
                    1
                else 2, bundle, result, totalCount
            )
        )
    }

    /**
     * JSONArray throws JSONException when the body is not an array, and requestFeed catches it.
     * Entries that are not objects are logged and skipped, so the list can be shorter than the
     * array.
     */
    private fun parseFeedItems(jsonString: String, correction: Long): ArrayList<FeedItem> {
        val arr = JSONArray(jsonString)
        val countItems = arr.length()
        val feedItems = ArrayList<FeedItem>(countItems)
        for (i in 0 until countItems) {
            val jObj = arr.optJSONObject(i)
            if (jObj != null) {
                feedItems.add(parseFeedItem(jObj, correction))
            } else {
                FdLog.e(TAG, "feed item is NULL!")
            }
        }
        return feedItems
    }

    private fun parseFeedItem(jObj: JSONObject, correction: Long): FeedItem {
        // getString throws when _id is missing, which aborts the whole feed, not just this item.
        // The other fields use opt defaults (empty string, 0 or false), except ownerFacebookId,
        // which becomes null.
        val item = FeedItem(jObj.getString("_id"))
        item.title = jObj.optString("title")
        item.icon = jObj.optString("icon")
        item.resourceType = jObj.optString("type")
        item.ownerFacebookId = jObj.optString("ownerFacebookId", null)

        // created_ts is read as seconds and scaled to milliseconds. A missing or zero value
        // becomes the local current time with no correction. Otherwise the server offset is
        // removed: 1,700,000 s becomes 1,700,000,000 ms, and minus a 5,000 ms correction that
        // gives 1,699,995,000.
        var time = jObj.optLong("created_ts") * 1000
        if (time == 0L) {
            time = System.currentTimeMillis()
        } else
            time -= correction
        item.time = time
        item.viewCount = jObj.optLong("viewCount")
        item.commentsCount = jObj.optInt("commentCount")
        item.reactionCount = jObj.optInt("reactionCount")
        item.myReaction = jObj.optString("myReaction")

        item.duration = jObj.optLong("duration")
        item.pubDate = jObj.optLong("pubDate")

        item.description = jObj.optString("description")
        item.url = jObj.optString("url")
        item.author = jObj.optString("author")
        item.isBookmarkedByMe = jObj.optBoolean("isBookmarkedByMe")
        item.totalConnectionCount = jObj.optInt("totalConnectionCount")

        val sourceObject = jObj.optJSONObject("source")
        if (sourceObject != null) {
            // A source that fails to parse is ignored, and item.source is then not assigned by
            // this method.
            try {
                item.source = SourceModelParser.parseSource(sourceObject)
            } catch (ignored: JSONException) {
            }

        }

        // At most one comment is built, taken from lastComment. comments is assigned as an empty
        // list, never null, when nothing qualifies.
        var comments = ArrayList<CommentModel>()
        val jLastComment = jObj.optJSONObject("lastComment")
        if (jLastComment != null) {
            val jProfileOb = jLastComment.optJSONObject("user")
            var profile: ProfileItem? = null

            if (jProfileOb != null) {
                profile = ProfileItem()

                profile.uid = jProfileOb.optString("_id")

                profile.username = jProfileOb.optString("username")
                profile.firstName = jProfileOb.optString("firstName")
                profile.lastName = jProfileOb.optString("lastName")
            }

            val commJobj = jLastComment.optJSONObject("payload")
            var message: String? = null
            if (commJobj != null) {
                message =
                    commJobj.optString("message", null)
            }

            val emoji = jLastComment.optJSONObject("payload")
                    ?.optString("emoji")
                    ?: ""
            // The comment is kept only when the user object had a non-empty _id and the payload
            // had a non-empty message; a missing emoji becomes an empty string.
            if (profile != null && profile.uid.isNotEmpty() && message != null && message.isNotEmpty()) {
                comments.add(CommentModel(profile, message, emoji))
            }
        }

        item.comments = comments

        val profiles = ArrayList<ProfileItem>()
        val jConnections = jObj.optJSONArray("connections")
        // Non-object entries in connections are dropped. Each kept entry must have an _id, or
        // getString throws and the whole feed fails. connections is always assigned, possibly as
        // an empty list.
        if (jConnections != null && jConnections.length() > 0) {

            val connections = ArrayList<JSONObject>()
            for (i in 0 until jConnections.length()) {
                val jProf = jConnections.optJSONObject(i)
                if (jProf != null) {
                    connections.add(jProf)
                }
            }

            if (connections.size > 0) {
                for (js in connections) {
                    val prof = ProfileItem()
                    prof.uid = js.getString("_id")
                    prof.username = js.optString("username")
                    prof.firstName = js.optString("firstName")
                    prof.lastName = js.optString("lastName")
                    profiles.add(prof)
                }
            }
        }
        item.connections = profiles

        var jInterestedUsers: JSONArray?
        jInterestedUsers = jObj.optJSONArray("users")
        // users, reactions and metaTags are assigned only when their JSON value is present (and,
        // for users and count, non-empty); otherwise this method leaves those fields untouched.
        if (jInterestedUsers != null && jInterestedUsers.length() > 0) {
            val users = jInterestedUsers.length()
            val usersArray = Array<String>(users) { jInterestedUsers.getString(it) }
            item.users = usersArray
        }

        // Each key of count becomes a reaction name mapped to its numeric total. getLong throws on
        // a non-numeric value, which fails the whole feed.
        var jActions = jObj.optJSONObject("count")
        if (jActions != null && jActions.length() > 0) {
            val actions = HashMap<String, Long>()
            val jKeys = jActions.keys()
            while (jKeys.hasNext()) {
                val key = jKeys.next()
                actions.put(key, jActions.getLong(key))
            }
            item.reactions = actions
        }

        var jMetaTags = jObj.optJSONArray("metaTags")
        if (jMetaTags != null) {
            var tags = ArrayList<String>(jMetaTags.length())
            for (i in 0 until jMetaTags.length()) {
                tags.add(jMetaTags.optString(i))
            }

            // Empty tags are dropped, so ["a", ""] becomes ["a"].
            var tagsFiltered = ArrayList<String>()
            for(tag in tags){
                if (tag.isNotEmpty()){
                    tagsFiltered.add(tag)
                }
            }

            item.metaTags = tagsFiltered.toTypedArray()
        }
        return item
    }
}
