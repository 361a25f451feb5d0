/*
 * Serves social requests for user profiles, friend lists, follow links and top-friend marks.
 * handle routes each SocialRequestEvent by its requestMean code to one request method. That method
 * reads its arguments from the event's Bundle, calls a REST endpoint under users on
 * networkConfig.rootUrl, and posts the outcome on eventBus. Each request method other than
 * requestProfile stops early with a failure or not-authenticated event when the token inherited
 * from SocialSubhandler is empty. List requests turn the JSON array body into ProfileItem objects
 * through parseProfileList, and follow and top-friend changes count a 204 or a positive
 * parseActionResult as success. Every result event carries the caller's Bundle and
 * requestIdentity, so the receiver can match the answer to its request.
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
import com.bravebex.networking.data.DomainConstants
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.events.SocialFollowResultEvent
import com.bravebex.networking.events.SocialFriendsEvent
import com.bravebex.networking.events.SocialMarkTopFriendResultEvent
import com.bravebex.networking.events.SocialProfileEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.network.ApiCollectionParameters
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.network.Tools
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

// Result codes posted with events: 0 in progress, 1 success, 2 failed, 3 not authenticated
class FriendsSubhandler(
    val eventBus: IEventBus,
    tokenProvider: IAuthDataProvider,
    private val networkConfig: INetworkConfiguration,
    private val fetcher: IFetcher
) : SocialSubhandler(tokenProvider) {

    /**
     * TAG is the fully qualified class name and labels every log line written here.
     */
    companion object {
        val TAG = FriendsSubhandler::class.java.name
    }

    /**
     * Lists the current user's buddies from users/me/buddies, with collection options read from
     * the bundle by ApiCollectionParameters.fromBundle. Only a userId of me or $me, or no userId
     * at all, reaches the request.
     */
    private fun requestBuddies(bundle: Bundle, requestIdentity: Int) {
        var itemList: ArrayList<ProfileItem>? = null
        var totalCount = 0

        val token = token

        if (TextUtils.isEmpty(token)) {
            eventBus.post(SocialFriendsEvent(requestIdentity, 2, bundle))
            return
        }

        // A missing userId defaults to me, so a bundle without one asks for the current user's
        // list.
        val userIdFormat = bundle.getString("userId", "me")
        if ("me" == userIdFormat || "\$me" == userIdFormat) {

            try {
                val response = ApiRequestBuilder.create(networkConfig, fetcher)
                    .forResource("users")
                    .forResource("me")
                    .forResource("buddies")
                    .withUserToken(token)
                    .withCollectionParameters(ApiCollectionParameters.fromBundle(bundle))
                    .contentJson()
                    .execute()

                // On the logging branch itemList stays null, so the event below reports status 2.
                if (response.successWithContent()) {
                    itemList = parseProfileList(response.responseText)
                    val strTotalCount = response.getHeaderValue("X-Total-Count")
                    // A missing X-Total-Count header gives 0. A header that toInt cannot read
                    // throws here after itemList is already set, so the catch logs it and the
                    // event still reports success with totalCount 0.
                    totalCount = if (strTotalCount != null) strTotalCount.toInt() else 0
                } else {
                    FdLog.e(TAG, "requested user list is empty")
                }
            } catch (exception: Exception) {
                FdLog.d(TAG, "following users request", exception)
            }

            // Status depends on itemList alone: a body that parseProfileList cannot read still
            // yields an empty, non-null list, so it is reported as status 1 with no items.
            eventBus.post(
                SocialFriendsEvent(
                    requestIdentity,
                    if (itemList != null) 1 else 2,
                    bundle,
                    itemList,
                    totalCount
                )
            )
        }
    }

    /**
     * For the current user this reads users/me/followers. For any other userId it rewrites the
     * request as a filtered search over all users and hands it to requestAvailableUsers, which
     * then posts the event.
     */
    private fun requestFollowers(
        bundle: Bundle,
        requestIdentity: Int
    ) {
        var itemList: ArrayList<ProfileItem>? = null
        var totalCount = 0
        val token = token

        if (TextUtils.isEmpty(token)) {
            eventBus.post(SocialFriendsEvent(requestIdentity, 2, bundle))
            return
        }

        val userIdFormat = bundle.getString("userId", "me")
        if ("me" == userIdFormat || "\$me" == userIdFormat) {

            try {
                val response = ApiRequestBuilder.create(networkConfig, fetcher)
                    .forResource("users")
                    .forResource("me")
                    .forResource("followers")
                    .withUserToken(token)
                    .withCollectionParameters(ApiCollectionParameters.fromBundle(bundle))
                    .contentJson()
                    .execute()

                if (response.successWithContent()) {
                    itemList = parseProfileList(response.responseText)
                    val strTotalCount = response.getHeaderValue("X-Total-Count")
                    totalCount = if (strTotalCount != null) strTotalCount.toInt() else 0
                } else {
                    FdLog.e(TAG, "requested user list is empty")
                }
            } catch (exception: Exception) {
                FdLog.d(TAG, "followers request", exception)
            }

            eventBus.post(
                SocialFriendsEvent(
                    requestIdentity,
                    if (itemList != null) 1 else 2,
                    bundle,
                    itemList,
                    totalCount
                )
            )

        } else {
            // The new clause is appended to any filter the caller already set, joined by a comma;
            // for example, filter active:true and userId 42 become active:true,following:$in:42.
            var filter = bundle.getString("filter", "")
            if (!TextUtils.isEmpty(filter)) {
                filter += ","
            }
            // Followers of the user are the users whose following list contains that id. The
            // extended filter is written back into the caller's bundle, so the event posted later
            // carries it.
            filter += "following:\$in:$userIdFormat"
            bundle.putString("filter", filter)

            requestAvailableUsers(bundle, requestIdentity)
        }
    }

    /**
     * Mirrors requestFollowers with the roles swapped: it reads users/me/following for the current
     * user, and otherwise searches for users whose followers include userId.
     */
    private fun requestFollowing(
        bundle: Bundle,
        requestIdentity: Int
    ) {
        var itemList: ArrayList<ProfileItem>? = null
        var totalCount = 0
        val token = token

        if (TextUtils.isEmpty(token)) {
            eventBus.post(SocialFriendsEvent(requestIdentity, 2, bundle))
            return
        }

        val userIdFormat = bundle.getString("userId", "me")
        if ("me" == userIdFormat || "\$me" == userIdFormat) {

            try {
                val response = ApiRequestBuilder.create(networkConfig, fetcher)
                    .forResource("users")
                    .forResource("me")
                    .forResource("following")
                    .withUserToken(token)
                    .withCollectionParameters(ApiCollectionParameters.fromBundle(bundle))
                    .contentJson()
                    .execute()

                if (response.successWithContent()) {
                    itemList = parseProfileList(response.responseText)
                    val strTotalCount = response.getHeaderValue("X-Total-Count")
                    totalCount = if (strTotalCount != null) strTotalCount.toInt() else 0
                } else {
                    FdLog.e(TAG, "requested user list is empty")
                }
            } catch (e: Exception) {
                FdLog.d(TAG, "following users request", e)
            }

            eventBus.post(
                SocialFriendsEvent(
                    requestIdentity,
                    if (itemList != null) 1 else 2,
                    bundle,
                    itemList,
                    totalCount
                )
            )
        } else {
            var filter = bundle.getString("filter", "")
            if (!TextUtils.isEmpty(filter)) {
                filter += ","
            }
            filter += "followers:\$in:$userIdFormat"
            bundle.putString("filter", filter)

            requestAvailableUsers(bundle, requestIdentity)
        }
    }

    /**
     * Builds rootUrl/users/{userId}/friends with only the query parameters that carry a value, and
     * Uri.Builder percent-encodes each value. For example, userId me, page 0 and per_page 20 with
     * no sort, fields or filter give rootUrl/users/me/friends?page=0&per_page=20.
     */
    fun getFriendsUrl(
        userId: String,
        sort: String?,
        fields: String?,
        filter: String?,
        page: Int,
        per_page: Int
    ): String {
        val builder = Uri.parse(networkConfig.rootUrl)
            .buildUpon()
            .appendPath("users")
            .appendPath(userId)
            .appendPath("friends")

        if (!TextUtils.isEmpty(fields)) {
            builder.appendQueryParameter("fields", fields)
        }

        if (!TextUtils.isEmpty(sort)) {
            builder.appendQueryParameter("sort", sort)
        }

        if (!TextUtils.isEmpty(filter)) {
            builder.appendQueryParameter("filter", filter)
        }

        // Page 0 is sent, because only a negative page counts as absent, while per_page is sent
        // only when it is positive. requestFriends passes -1 for a missing key, which drops both
        // parameters.
        if (page >= 0) {
            builder.appendQueryParameter("page", page.toString())
        }

        if (per_page > 0) {
            builder.appendQueryParameter("per_page", per_page.toString())
        }

        return builder.build().toString()
    }

    /**
     * These are the requestMean codes that handle branches on, one for each of its ten cases. The
     * getter builds a new list on each read.
     */
    override val identitiesCanHandle: List<Int> get() {
        return listOf(2,
                13,
                14,
                15,
                24,
                16,
                17,
                21,
                22,
                0)
    }

    /**
     * Uses the networkConfig passed in, not the field, to build rootUrl/users/{userId} with an
     * optional fields query.
     */
    fun getUserProfileUrl(userId: String, fields: String?, networkConfig: INetworkConfiguration): String {
        val builder = Uri.parse(networkConfig.rootUrl)
            .buildUpon()
            .appendPath("users")
            .appendPath(userId)

        if (!TextUtils.isEmpty(fields)) {
            builder.appendQueryParameter("fields", fields)
        }

        return builder.build().toString()
    }

    /**
     * Points at the current user's relationship with userId, and requestProfile reads the follower
     * and top-friend flags from it.
     */
    fun getUserRelationshipUrl(userId: String, networkConfig: INetworkConfiguration): String {
        return Uri.parse(networkConfig.rootUrl)
            .buildUpon()
            .appendPath("users")
            .appendPath("me")
            .appendPath("relationships")
            .appendPath(userId)
            .build().toString()
    }

    /**
     * A code outside the list matches no branch and posts no event. Codes 16 and 17 share
     * requestFollow, and codes 21 and 22 share requestMarkTopFriend; each passes its code on so
     * the method can choose POST or DELETE.
     */
    override fun handle(event: SocialRequestEvent) {
        when (event.requestMean) {
            0 -> requestProfile(event.bundle, event.requestIdentity)

            2 -> requestFriends(event.bundle, event.requestIdentity)
            21 -> requestMarkTopFriend(event.bundle, 21, event.requestIdentity)
            22 -> requestMarkTopFriend(event.bundle, 22, event.requestIdentity)

            13 -> requestAvailableUsers(event.bundle, event.requestIdentity)

            14 -> requestFollowing(event.bundle, event.requestIdentity)
            15 -> requestFollowers(event.bundle, event.requestIdentity)

            16 -> requestFollow(event.bundle, 16, event.requestIdentity)
            17 -> requestFollow(event.bundle, 17, event.requestIdentity)

            24 -> requestBuddies(event.bundle, event.requestIdentity)
        }
    }

    /**
     * Searches all users at rootUrl/users, passing the bundle's query as q along with filter,
     * fields, sort and paging, and posts a SocialFriendsEvent. requestFollowers and
     * requestFollowing also end here for users other than the current one.
     */
    fun requestAvailableUsers(
        bundle: Bundle,
        requestIdentity: Int
    ) {
        var itemList: ArrayList<ProfileItem>? = null
        var totalCount = 0

        try {
            val profileToken = token

            if (TextUtils.isEmpty(profileToken)) {
                eventBus.post(SocialFriendsEvent(requestIdentity, 2, bundle))
                return
            }

            val query = bundle.getString("query", null)
            val filter = bundle.getString("filter", null)
            val fields = bundle.getString(
                "fields",
                "email,username,firstName,lastName,accessToken,connectionCount"
            )
            val sort = bundle.getString("sort", null)
            // getInt without a default returns 0 for a missing key, so page and per_page are
            // always passed on as strings, "0" when absent.
            val page = bundle.getInt("page")
            val per_page = bundle.getInt("per_page")

            FdLog.d(TAG, "requestAvailableUsers")

            val response = ApiRequestBuilder.create(networkConfig, fetcher)
                .forResource("users")
                .withUserToken(profileToken)
                .withOptionalParameter("q", query)
                .withOptionalParameter("filter", filter)
                .withParameter("fields", fields)
                .withOptionalParameter("sort", sort)
                .withOptionalParameter("page", page.toString())
                .withOptionalParameter("per_page", per_page.toString())
                .verb("GET")
                .contentJson()
                .execute()

            if (response.successWithContent()) {
                itemList = parseProfileList(response.responseText)
                val strTotalCount = response.getHeaderValue("X-Total-Count")
                totalCount = if (strTotalCount != null) strTotalCount.toInt() else 0
            } else {
                FdLog.e(TAG, "requested user list is empty")
            }
        } catch (exception: Exception) {
            // Only the message is logged. The status then depends only on whether itemList was set
            // before the failure.
            FdLog.e(TAG, "Error in requestAvailableUsers: " + exception.message)
        }

        eventBus.post(
            SocialFriendsEvent(
                requestIdentity,
                if (itemList != null) 1 else 2,
                bundle,
                itemList,
                totalCount
            )
        )
    }

    /**
     * Follows (16, POST) or unfollows (17, DELETE) userId through users/{userId}/follow. It posts
     * SocialFollowResultEvent with 3 when there is no token, and otherwise with 0 before the call
     * and then 1 or 2.
     */
    fun requestFollow(
        bundle: Bundle,
        requestType: Int,
        requestIdentity: Int
    ) {
        val userId = bundle.getString("userId", "me")
        var result = false
        val isFollowing = requestType == 16
        val profileToken = token

        if (TextUtils.isEmpty(profileToken)) {
            eventBus.post(
                SocialFollowResultEvent(
                    3,
                    requestIdentity,
                    bundle,
                    requestType
                )
            )
            return
        }

        // Status 0 goes out before the request starts, so listeners see the change begin ahead of
        // its result.
        eventBus.post(
            SocialFollowResultEvent(
                0,
                requestIdentity,
                bundle,
                requestType
            )
        )

        try {
            val response = ApiRequestBuilder.create(networkConfig, fetcher)
                .forResource("users")
                .forResource(userId)
                .forResource("follow")
                .withUserToken(profileToken)
                .verb(if (isFollowing) "POST" else "DELETE")
                .execute()

            if (FdLog.isAvailable()) {
                FdLog.d(TAG, if (isFollowing) "follow" else "unfollow url: ${response.request.url}, result: $response")
            }

            // A 204 counts as success without a body. Any other status succeeds only when there is
            // a body and parseActionResult accepts it, so a 200 with an empty body, for example,
            // is reported as 2.
            if (response != null) {
                if (response.responseStatus == 204) {
                    result = true
                } else if (!TextUtils.isEmpty(response.responseText) && parseActionResult(response.responseText)) {
                    result = true
                }
            }

        } catch (exception: Exception) {
            FdLog.e(TAG, exception)
        }

        eventBus.post(
            SocialFollowResultEvent(
                if (result) 1 else 2,
                requestIdentity,
                bundle,
                requestType
            )
        )
    }

    /**
     * Fetches the friend list of userId with Tools.fetchData and hand-built JSON and Bearer
     * headers instead of ApiRequestBuilder. It posts a status-0 event before the call.
     */
    fun requestFriends(
        bundle: Bundle,
        requestIdentity: Int) {

        val strUserId = bundle.getString("userId", "me")
        var friendItems: ArrayList<ProfileItem>? = null
        var itemsCount = 0

        val sortSequency = bundle.getString("sort", null)

        val fields = bundle.getString("fields",
            "email,username,firstName,lastName,accessToken,connectionCount")
        val filter = bundle.getString("filter", null)
        // The value -1 marks page and per_page as absent, so getFriendsUrl leaves them out.
        val page = bundle.getInt("page", -1)
        val per_page = bundle.getInt("per_page", -1)

        val profileToken = token

        if (TextUtils.isEmpty(profileToken)) {
            eventBus.post(SocialFriendsEvent(requestIdentity, 2, bundle))
            return
        }

        eventBus.post(SocialFriendsEvent(requestIdentity, 0, bundle))

        try {
            val headers = Bundle(2)
            headers.putString("Content-type", "application/json")
            headers.putString("Authorization", "Bearer $profileToken")
            val url = getFriendsUrl(strUserId, sortSequency, fields, filter, page, per_page)
            val result = Tools.fetchData(url, null, headers)
            FdLog.d(TAG, "requestFriends, url: $url, result: $result")
            if (result != null && !TextUtils.isEmpty(result.data)) {
                friendItems = parseProfileList(result.data)
                // A missing X-Total-Count counts as 0. A non-numeric one throws after friendItems
                // is set, so the event still reports success with a count of 0.
                itemsCount = Integer.parseInt(result.getHeaderValue("X-Total-Count") ?: "0")

            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

        eventBus.post(SocialFriendsEvent(requestIdentity, if (friendItems != null) 1 else 2, bundle, friendItems, itemsCount))
    }

    /**
     * Marks (21, POST) or unmarks (22, DELETE) userId as a top friend through
     * users/{userId}/top-friend. It posts SocialMarkTopFriendResultEvent in the same 3, or 0 then
     * 1 or 2, sequence as requestFollow.
     */
    fun requestMarkTopFriend(bundle: Bundle, requestType: Int, requestIdentity: Int) {
        val userId = bundle.getString("userId", "me")
        val profileToken = token
        var result = false
        val isMarking = requestType == 21

        if (TextUtils.isEmpty(profileToken)) {
            eventBus.post(SocialMarkTopFriendResultEvent(3, requestIdentity, bundle, requestType))
            return
        }

        eventBus.post(SocialMarkTopFriendResultEvent(0, requestIdentity, bundle, requestType))

        try {
            val response = ApiRequestBuilder.create(networkConfig, fetcher)
                .forResource("users")
                .forResource(userId)
                .forResource("top-friend")
                .withUserToken(profileToken)
                .verb(if (isMarking) "POST" else "DELETE")
                .execute()

            if (FdLog.isAvailable()) {
                FdLog.d(TAG, if (isMarking) "add" else "remove top friend; url: ${response.request.url}, result: $response")
            }

            // Same rule as requestFollow: a 204, or a non-empty body that parseActionResult
            // accepts, means success.
            if (response != null) {
                if (response.responseStatus == 204) {
                    result = true
                } else if (!response.responseText.isEmpty() && parseActionResult(response.responseText)) {
                    result = true
                }
            }

        } catch (exception: Exception) {
            FdLog.e(TAG, exception)
        }
        eventBus.post(SocialMarkTopFriendResultEvent(
            if (result) 1 else 2,
            requestIdentity,
            bundle,
            requestType))
    }

    /**
     * Loads one user's full profile and, for anyone other than the current user, also the
     * relationship flags. It posts status 0 before any token check, and only the current user's
     * profile requires a token.
     */
    fun requestProfile(bundle: Bundle, requestIdentity: Int) {
        val profileToken = token
        val strUserId = bundle.getString("userId", "me")
        // Only the literal me marks the current profile here; $me takes the other-user path,
        // including the relationship lookup.
        val isCurrentProfile = "me" == strUserId
        val fields = bundle.getString(
            "fields",
            "email,username,firstName,lastName,accessToken,facebookToken,connectionCount,title,referralsCount,achievements")
        eventBus.post(SocialProfileEvent(requestIdentity, 0, bundle))
        // The current sticky AuthenticatedEvent is captured before it is replaced, so it can be
        // restored once the profile request ends.
        val authState = eventBus.getStickyEvent(AuthenticatedEvent::class.java)
        if (isCurrentProfile) {
            // This event is sticky, so subscribers that register later still see the latest
            // authentication state for the current user. It carries the current token, profile
            // and contexts, since every API handler takes them from each AuthenticatedEvent.
            eventBus.postSticky(AuthenticatedEvent(0, bundle, authState?.profile, authState?.securityContexts, authState?.bravebexToken))
        }

        // This check tests only for null, and only for the current profile. Another user's profile
        // is still requested without an Authorization header when no token exists.
        if (isCurrentProfile && profileToken == null) {
            //We are already did logout? Wow!
            eventBus.post(SocialProfileEvent(requestIdentity, 2, bundle))
            eventBus.postSticky(AuthenticatedEvent(2, bundle))
            FdLog.d(TAG, "hasn't token")
            return
        }

        var itemProfile: ProfileItem? = null

        try {
            val headers = Bundle(2)
            headers.putString("Content-type", "application/json")
            if (profileToken != null) {
                headers.putString("Authorization", "Bearer $profileToken")
            }

            val url = getUserProfileUrl(strUserId, fields, networkConfig)
            val result = Tools.fetchData(url, null, headers)
            if (FdLog.isAvailable()) {
                FdLog.d(TAG, String.format("profile, url: %s, result: %s", url, result))
            }
            if (result != null && !TextUtils.isEmpty(result.data)) {
                itemProfile = parseFullProfile(result.data)
            }

            // The relationship call reuses the same headers and runs only once a profile was
            // parsed. Its flags are written into itemProfile before the event below is posted.
            if (!isCurrentProfile && itemProfile != null) {
                val relationshipUrl = getUserRelationshipUrl(strUserId, networkConfig)
                val relationshipResult = Tools.fetchData(relationshipUrl, null, headers)
                if (FdLog.isAvailable()) {
                    FdLog.d(TAG, String.format("relationship with %s, url: %s, result: %s", strUserId, relationshipUrl, relationshipResult))
                }
                if (relationshipResult != null && !TextUtils.isEmpty(relationshipResult.data)) {
                    parseRelationFlags(itemProfile, relationshipResult.data)
                }
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

        eventBus.post(
            SocialProfileEvent(
                requestIdentity,
                if (itemProfile != null) 1 else 2,
                bundle,
                itemProfile
            )
        )
        // The loading state above ends with the authentication state it replaced.
        if (isCurrentProfile && authState != null) {
            eventBus.postSticky(authState)
        }
    }

    /**
     * Turns a JSON array of user objects into ProfileItem values. A JSONException stops parsing
     * but keeps the items already added, so a body that is not an array gives an empty list rather
     * than null.
     */
    private fun parseProfileList(result: String): ArrayList<ProfileItem> {
        val itemList = ArrayList<ProfileItem>()
        try {
            val jsonArray = JSONArray(result)

            for (i in 0 until jsonArray.length()) {
                val profile = jsonArray.getJSONObject(i)
                val item = ProfileItem()
                // optString with a null fallback leaves uid, username, email and the names null
                // when they are missing. description falls back to an empty string, and
                // connectionCount falls back to 0.
                item.uid = profile.optString("_id", null)
                item.username = profile.optString("username", null)
                item.email = profile.optString("email", null)
                item.firstName = profile.optString("firstName", null)
                item.lastName = profile.optString("lastName", null)
                item.description = profile.optString("title", "")
                item.connectionCount = profile.optInt("connectionCount", 0)

                // reactionsAmounts holds one count per entry of DomainConstants.EMOTIONS_TAGS, in
                // that order. A tag absent from reactions, or a missing reactions object, leaves 0
                // in that slot.
                val reactionsAmounts = IntArray(DomainConstants.EMOTIONS_TAGS.size)
                val jsonReactions = profile.optJSONObject("reactions")
                if (jsonReactions != null) {
                    for (j in DomainConstants.EMOTIONS_TAGS.indices) {
                        reactionsAmounts[j] = jsonReactions.optInt(DomainConstants.EMOTIONS_TAGS[j], 0)
                    }
                }
                item.reactionsAmounts = reactionsAmounts

                // Every key of achievements is copied with its value as a string, and a missing
                // object gives an empty map rather than null.
                val jsonAchievements = profile.optJSONObject("achievements")
                val achievements = HashMap<String, String>()
                if (jsonAchievements != null) {
                    val achievementKeys = jsonAchievements.keys()
                    while (achievementKeys.hasNext()) {
                        val key = achievementKeys.next()
                        if (key != null) {
                            var value = jsonAchievements.optString(key)
                            if (value == null) value = ""
                            achievements[key] = value
                        }
                    }
                }
                item.achievements = achievements

                // List entries are read for the same relationship flags that requestProfile
                // fetches with a separate call.
                applyRelationFlags(item, profile)

                itemList.add(item)
            }
        } catch (e: JSONException) {
            FdLog.e(TAG, e)
        }
        return itemList
    }

    /**
     * Invalid relationship JSON is logged and leaves the item's flags as they were.
     */
    private fun parseRelationFlags(item: ProfileItem, relationshipResult: String) {
        try {
            val relation = JSONObject(relationshipResult)
            applyRelationFlags(item, relation)
        } catch (e: JSONException) {
            FdLog.e(TAG, e)
        }
    }

    /**
     * Each flag defaults to false when its key is absent, and the key isFollowed fills
     * isFollowing.
     */
    private fun applyRelationFlags(item: ProfileItem, relation: JSONObject) {
        item.isFollower = relation.optBoolean("isFollower", false)
        item.isFollowing = relation.optBoolean("isFollowed", false)
        item.isTopFriend = relation.optBoolean("isTopFriend", false)
    }
}
