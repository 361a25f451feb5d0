/*
 * Holds the shared string keys, field lists, sort values and header names used when building
 * requests, together with a few pieces of mutable process-wide state. Because this is a Kotlin
 * object, its vars form one shared instance for the whole process, and nothing here synchronizes
 * writes to them. Reading defaultHeaders builds a fresh map each time from filterAdult and
 * clientConfig. Any change to those two values therefore shows up in the next map that is read.
 * Maps read earlier keep their old contents.
 */
package com.bravebex.networking.data

import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

object NetworkingConstants {
    const val REFERRER_USERID = "referrer_userid"

    const val CATEGORY_ALL = "all"
    const val CATEGORY_FOOD = "food"
    const val CATEGORY_SPORTS = "sports"
    const val CATEGORY_TRAVEL = "travel"
    const val CATEGORY_SCIENCE_TECH = "science_tech"
    const val CATEGORY_BEAUTY = "beauty"
    const val CATEGORY_VR = "vr"
    const val CATEGORY_BUSINESS = "business"
    const val CATEGORY_POLITICS = "politics"
    const val CATEGORY_HEALTH = "health"
    const val CATEGORY_NEWS = "news"
    const val CATEGORY_LIFESTYLE = "lifestyle"
    const val CATEGORY_ARTS_ENTERTAINMENTS = "arts_entertainment"
    const val CATEGORY_HUMOR_MEMES = "humor_memes"
    const val CATEGORY_GAMING = "gaming"
    const val CATEGORY_SOCIAL = "social"

    const val FOLLOWERS_SCOPE = "Followers"
    const val FOLLOWED_SCOPE = "FollowedUsers"
    const val FRIENDS_SCOPE = "Friends"

    const val FACEBOOK_PUBLIC_SCOPE = "public"
    const val FACEBOOK_FRIENDS_SCOPE = "friends"
    const val FACEBOOK_DELETED_SCOPE = "deleted"
    const val FACEBOOK_PRIVATE_SCOPE = "private"

    /**
     * METATAG_ARTICLE and RESOURCE_TYPE_ARTICLE both hold "text", so comparing the two constants
     * gives equal strings.
     */
    const val METATAG_ARTICLE = "text"

    const val RESOURCE_TYPE_ARTICLE = "text"
    const val RESOURCE_TYPE_VIDEO = "video"

    const val ERROR_ADD_PROVIDER_PHONE_USED_BY_ANOTHER = "register/phone-used-by-another-user"
    const val ERROR_ADD_PROVIDER_ACCOUNT_USED_BY_ANOTHER = "providers/account-used-by-another-user"
    const val ERROR_ADD_PROVIDER_ACCOUNT_ALREADY_LINKED = "providers/another-account-already-linked"

    /**
     * The three event scopes are the distinct ints 0, 1 and 2.
     */
    const val EVENTS_SCOPE_PUBLIC = 0
    const val EVENTS_SCOPE_ME = 1
    const val EVENTS_SCOPE_FRIEND = 2

    const val EXTRA_PROVIDERS = "providers"
    const val EXTRA_FACEBOOK = "facebook"
    const val EXTRA_TWITTER = "twitter"
    const val EXTRA_PHONES = "contacts"
    const val EXTRA_USER_DESCRIPTION = "title"
    const val EXTRA_USER_DECKS = "decks"
    const val EXTRA_REMOVABLE_USER_DECKS = "removableDecks"
    const val EXTRA_SHARE_ID = "shareId"
    const val EXTRA_MESSAGE = "message"
    const val EXTRA_CONNECTION_LIMIT = "connectionLimit"
    const val EXTRA_FACEBOOK_TOKEN = "facebookToken"
    const val EXTRA_DECK_ID = "deckId"
    const val EXTRA_DECK = "deck"
    const val EXTRA_ID = "id"
    const val EXTRA_UID = "uid"
    const val EXTRA_TOKEN = "token"
    const val EXTRA_FEEDV2 = "feedV2"
    const val EXTRA_SORT = "sort"
    const val EXTRA_INDEX = "index"
    const val EXTRA_TRENDING = "trending"
    const val EXTRA_FILTER = "filter"
    const val EXTRA_QUERY = "query"
    const val EXTRA_PER_PAGE = "per_page"
    const val EXTRA_PAGE = "page"
    const val EXTRA_SKIP = "skip"
    const val EXTRA_LIMIT = "limit"
    const val EXTRA_REACTIONS = "reactions"
    const val EXTRA_RATING = "rating"
    const val EXTRA_ITEM = "item"
    const val EXTRA_FIELDS = "fields"
    const val EXTRA_PAYLOADS = "payloads"
    const val EXTRA_SOURCE = "source"
    const val EXTRA_EVENTID = "eventId"
    const val EXTRA_USERNAME = "username"
    const val EXTRA_RESOURCEID = "resourceid"
    const val EXTRA_SCOPE = "scope"
    const val EXTRA_INCLUDE_NOT_SAFE = "includeNotSafe"
    const val EXTRA_TYPE = "type"
    const val EXTRA_URL = "url"
    const val EXTRA_EMOJI = "emoji"
    const val EXTRA_REQUEST_ID = "requestId"
    const val EXTRA_USERID = "userId"
    const val EXTRA_ALLOW_UNAUTHORIZED = "allowUnauthorized"
    const val EXTRA_RESOURCE = "resource"
    const val EXTRA_INTERVAL = "interval"
    const val EXTRA_SUCCESS_FOLLOW_RESPONSE = "followResponse"
    const val EXTRA_FIRSTNAME = "firstname"
    const val EXTRA_LASTNAME = "lastname"

    /**
     * Header names are matched case-insensitively under HTTP, so a server reply with different
     * casing still refers to the same header.
     */
    const val HEADER_TOTAL_COUNT = "X-Total-Count"
    const val HEADER_RESPONSE_TIME = "X-Response-Time"
    const val HEADER_SERVER_TIME = "X-Current-Time"
    const val HEADER_REQUEST_ID = "X-Request-Id"
    const val HEADER_CLIENT_LANG = "X-Client-Language"
    const val HEADER_CLIENT_VERSION = "X-Client-Version"
    const val HEADER_CLIENT_PLATFORM = "X-Client-Platform"
    const val HEADER_NO_ADULT = "X-No-Adult"

    /**
     * Field lists are comma-separated with no spaces. DEFAULT_PROFILE_FIELDS repeats every name in
     * DEFAULT_FIELDS and adds facebookToken, title, referralsCount and achievements.
     */
    const val DEFAULT_FIELDS = "email,username,firstName,lastName,accessToken,connectionCount"

    const val SOURCE_ID_TRENDING = "trending"
    const val SOURCE_ID_FEED = "feed"

    const val DEFAULT_PROFILE_FIELDS =
        "email,username,firstName,lastName,accessToken,facebookToken,connectionCount,title,referralsCount,achievements"

    /**
     * Dotted names such as source._id or reaction.user select nested fields. The string is joined
     * from literals at compile time, so it stays a const.
     */
    const val DEFAULT_REACTED_RESOURCES_FIELDS =
        "icon,title,duration,metaTags,viewCount,reactionCount,created_ts,totalConnectionCount,details," +
                "count,myReaction,isBookmarkedByMe,ownerFacebookId,description,url,author,pubDate,type,notSafe," +
                "source._id,source.title,source.iconUrl,source.type,source.notSafe,source.rssUrl," +
                "reaction.type,reaction.user,reaction.created,reaction.created_ts," +
                "connections.username,connections.firstName,connections.lastName"

    const val DEFAULT_FRIENDS_FIELDS =
        "email,username,firstName,lastName,connectionCount,title,isFollower,isFollowed,isTopFriend"

    const val DEFAULT_DECKS_FIELDS = "title,category,sources,owner,referencesCount"
    const val DEFAULT_SOURCES_FIELDS = "title,description,url,iconUrl,rssUrl"
    const val DEFAULT_EVENTS_FIELDS = "type,payload,created_ts,creator,isRead,isFollowing,target"

    /**
     * Each sort value is a field name with a leading minus sign. Sources and decks share
     * "-referencesCount", while log history, events and feed all use "-created".
     */
    const val DEFAULT_SOURCES_SORT = "-referencesCount"
    const val DEFAULT_DECKS_SORT = "-referencesCount"
    const val DEFAULT_REACTED_RESOURCES_SORT = "-reaction.created"
    const val DEFAULT_LOG_HISTORY_SORT = "-created"
    const val DEFAULT_EVENTS_SORT = "-created"
    const val DEFAULT_DIVE_SORT = "-score"
    const val DEFAULT_FEED_SORT = "-created"

    const val AUTH_URL = "/auth/facebook"
    const val AUTH_RESULT_URL = "/auth/result"

    const val DEFAULT_USERID = "me"
    /**
     * The backslash escapes the dollar sign, so the value is the literal text $me rather than a
     * string template. It equals DEFAULT_USERID with a leading "$".
     */
    const val DOLLAR_DEFAULT_USERID = "\$me"

    const val VALUE_FILTER_APPROVED = "approved"

    const val VOYAGER_ACHIEVEMENT = "voyager"

    /**
     * The counter starts at 1, and its atomic increment methods give distinct values to concurrent
     * callers.
     */
    val nextId = AtomicInteger(1)

    /**
     * Defaults to true, so X-No-Adult is sent as "1" until this is set to false.
     */
    var filterAdult = true
    var promoEvryVideoId: String = ""
    /**
     * Stays null until assigned. While it is null, defaultHeaders carries only the X-No-Adult
     * entry.
     */
    var clientConfig: NetworkClientPropertiesContainer? = null

    /**
     * Each read allocates a new HashMap, so callers never share one map. For example, with
     * filterAdult = false and clientConfig = null, the result is {X-No-Adult: "0"}. With a config
     * of ("android", "2.1", "en"), the result gains X-Client-Version "2.1", X-Client-Platform
     * "android" and X-Client-Language "en".
     */
    val defaultHeaders: Map<String, String>
        get() {
            val defaultHeaders = HashMap<String, String>()
            defaultHeaders[HEADER_NO_ADULT] = if (NetworkingConstants.filterAdult) "1" else "0"

            // Copying the var into a local lets the null check smart-cast. It also means all three
            // headers come from one config value, even if another thread reassigns clientConfig in
            // between.
            val config = clientConfig
            if (config != null) {
                defaultHeaders[HEADER_CLIENT_VERSION] = config.version
                defaultHeaders[HEADER_CLIENT_PLATFORM] = config.platform
                defaultHeaders[HEADER_CLIENT_LANG] = config.lang
            }

            return defaultHeaders
        }

    /**
     * As a data class it compares by all three fields. Each field fills exactly one client header
     * in defaultHeaders.
     */
    data class NetworkClientPropertiesContainer(
        val platform: String,
        val version: String,
        val lang: String
    )
}
