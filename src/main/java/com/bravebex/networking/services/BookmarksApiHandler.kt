/*
 * Serves bookmark requests arriving on the event bus and answers each one with a result event. A
 * BookmarksRequestEvent's requestMean selects the operation: 100 checks, 110 adds, 120 removes and
 * 130 lists bookmarks for a video id or page. Without a token the handler replies at once with
 * status 3. Otherwise the work runs on the executor thread, where every operation builds a request
 * to the "bookmarks" resource carrying the user token. Failures are reported with status 2, and a
 * listing first posts status 0 and then status 1 with parsed items and a total count.
 */
package com.bravebex.networking.services

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.getHeaderValue
import com.bravebex.networking.data.DomainConstants
import com.bravebex.networking.events.BookmarkStatusReceivedEvent
import com.bravebex.networking.events.BookmarksReceivedEvent
import com.bravebex.networking.events.BookmarksRequestEvent
import com.bravebex.networking.services.data.BookmarkData
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.network.ApiCollectionParameters
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.network.Tools
import com.bravebex.networking.services.parsers.SourceModelParser
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection
import java.util.concurrent.ExecutorService

/**
 * The event bus carries all replies, and the configuration and fetcher are handed to every
 * ApiRequestBuilder this class creates.
 */
class BookmarksApiHandler(
    threadExecutor: ExecutorService,
    val eventBus: IEventBus,
    private val networkConfig: INetworkConfiguration,
    private val fetcher: IFetcher
) : AuthorizedApiBaseHandler(threadExecutor) {

    fun onEvent(event: BookmarksRequestEvent) {
        // Local copy used only for the check. The worker methods read the property again when they
        // build requests, so a token that changes in between is what gets sent.
        val token = token
        if (token.isNullOrEmpty()) {
            // With no token, a listing (130) gets a BookmarksReceivedEvent with status 3 and no
            // data. Any other mean gets a BookmarkStatusReceivedEvent with status 3 and false, and
            // the return below keeps the request off the network.
            if (130 == event.requestMean) {
                eventBus.post(
                    BookmarksReceivedEvent(
                        event.requestIdentity,
                        3, null, null
                    )
                )
            } else {
                eventBus.post(
                    BookmarkStatusReceivedEvent(
                        event,
                        event.requestIdentity,
                        3, false
                    )
                )
            }
            return
        }
        executeOnThread(Runnable {
            // A requestMean other than 100, 110, 120 or 130 matches no branch, so nothing runs and
            // no reply is posted.
            when (event.requestMean) {
                100 -> {
                    checkBookmark(event, event.requestIdentity, event.videoId)
                }

                110 -> {
                    addBookmark(event, event.requestIdentity, event.videoId)
                }

                120 -> {
                    removeBookmark(event, event.requestIdentity, event.videoId)
                }

                130 -> loadBookmarks(
                    event.requestIdentity,
                    event.collectionParameters
                )
            }
        })
    }

    private fun checkBookmark(request: BookmarksRequestEvent, requestId: Int, videoId: String) {
        FdLog.d(
            tag,
            "checkBookmark"
        )
        try {
            val res = ApiRequestBuilder.create(networkConfig, fetcher)
                .contentJson()
                .forResource(resourcePath)
                .withUserToken(token)
                .withParameter("type", "resource")
                .withParameter("id", videoId)
                .verb("HEAD")
                .execute()
            // The third component of the HEAD response is compared with HTTP_OK. Only 200 posts
            // true, meaning bookmarked, and any other code posts false without counting as an
            // error.
            val successQuery = res.component3() == HttpURLConnection.HTTP_OK
            eventBus.post(BookmarkStatusReceivedEvent(request, requestId, successQuery))
        } catch (ex: Exception) {
            FdLog.w(tag, "Error in checkBookmark: " + ex.message)
            eventBus.post(
                BookmarkStatusReceivedEvent(
                    request, requestId,
                    2, false
                )
            )
        }
    }

    private fun addBookmark(request: BookmarksRequestEvent, requestId: Int, videoId: String) {
        FdLog.d(
            tag,
            "addBookmark"
        )
        try {
            val opening = ApiRequestBuilder.create(networkConfig, fetcher)
                .contentJson()
                .forResource(resourcePath)
                .withUserToken(token)
                .withParameter("type", "resource")
                .withParameter("id", videoId)
                .verb("POST")
            // videoData takes precedence over bundle. When neither is set, the POST goes out with
            // no body.
            if (request.videoData != null) {
                FdLog.d(tag, "add VideoData payload")
                opening.withObjectBody(request.videoData)
            } else if (request.bundle != null) {
                FdLog.d(tag, "add Bunde payload")
                opening.withJsonBodyFromBundle(request.bundle)
            } else {
                FdLog.d(tag, "There are no any payload")
            }
            // The response is not inspected: true is posted whenever execute returns without
            // throwing.
            opening.execute()
            eventBus.post(BookmarkStatusReceivedEvent(request, requestId, true))
        } catch (ex: Exception) {
            FdLog.w(tag, "Error in addBookmark: " + ex.message)
            eventBus.post(
                BookmarkStatusReceivedEvent(
                    request, requestId,
                    2, false
                )
            )
        }
    }

    fun removeBookmark(request: BookmarksRequestEvent, requestId: Int, videoId: String) {
        FdLog.d(
            tag,
            "removeBookmark"
        )
        try {
            ApiRequestBuilder.create(networkConfig, fetcher)
                .contentJson()
                .forResource(resourcePath)
                .withUserToken(token)
                .withParameter("type", "resource")
                .withParameter("id", videoId)
                .verb("DELETE")
                .execute()
            // The flag carries the resulting bookmark state, false after a DELETE. On failure,
            // status 2 comes with true because the bookmark is taken to still exist.
            eventBus.post(BookmarkStatusReceivedEvent(request, requestId, false))
        } catch (ex: Exception) {
            FdLog.w(tag, "Error in removeBookmark: " + ex.message)
            eventBus.post(
                BookmarkStatusReceivedEvent(
                    request, requestId,
                    2, true
                )
            )
        }
    }

    private fun loadBookmarks(requestId: Int, parameters: ApiCollectionParameters) {
        FdLog.d(tag, "getBookmarks")
        try {
            // Status 0 is posted before the network call and echoes the parameters, so listeners
            // can tie the later status 1 or 2 event to the same page.
            eventBus.post(
                BookmarksReceivedEvent(
                    requestId,
                    0, null, parameters
                )
            )
            val res = ApiRequestBuilder.create(networkConfig, fetcher)
                .contentJson()
                .forResource(resourcePath)
                .withUserToken(token)
                .withParameter("type", "resource")
                .withParameter("sort", "-created")
                .withCollectionParameters(parameters)
                .verb("GET")
                .execute()
            val bookmarks = parseBookmarks(res.responseText)
            // A missing header leaves the count at 0, and "42" becomes 42. A non-numeric value
            // makes toInt throw, which lands in the catch below and reports status 2 even though
            // the bookmarks were already parsed.
            val headerValue = res.getHeaderValue("X-Total-Count")
            var totalCount = 0
            if (headerValue != null) {
                totalCount = headerValue.toInt()
            }
            eventBus.post(
                BookmarksReceivedEvent(
                    requestId,
                    1,
                    bookmarks,
                    parameters,
                    totalCount
                )
            )
        } catch (ex: Exception) {
            // Any network, JSON or header failure posts status 2 after the earlier status 0 event.
            FdLog.w(tag, "Error in getBookmarks: " + ex.message)
            eventBus.post(
                BookmarksReceivedEvent(
                    requestId,
                    2, null, parameters
                )
            )
        }
    }

    companion object {
        private val tag: String = BookmarksApiHandler::class.java.simpleName

        /**
         * Base resource for all four requests; they differ only in verb and parameters.
         */
        private val resourcePath: String = "bookmarks"

        @Throws(JSONException::class)
        private fun parseBookmarks(raw: String): ArrayList<BookmarkData> {
            val bookmarksArray = JSONArray(raw)
            val bookmarksCount = bookmarksArray.length()
            val bookmarks = ArrayList<BookmarkData>(bookmarksCount)
            val bookmarksArr: MutableList<JSONObject> = ArrayList<JSONObject>(10)
            for (i in 0..<bookmarksCount) {
                bookmarksArr.add(bookmarksArray.getJSONObject(i))
            }
            for (obj in bookmarksArr) {
                val bookmark = parseBookmark(obj)
                bookmarks.add(bookmark)
            }
            return bookmarks
        }

        @Throws(JSONException::class)
        private fun parseBookmark(obj: JSONObject): BookmarkData {
            val bookmarkData = BookmarkData()
            bookmarkData.icon = obj.optString("icon")
            bookmarkData.title = obj.optString("title")
            bookmarkData.schemeId = obj.getString("_id")
            bookmarkData.viewCount = obj.optInt("viewCount")
            bookmarkData.commentCount = obj.optInt("commentCount")
            bookmarkData.reactionCount = obj.optInt("reactionCount")
            bookmarkData.ownerFacebookId = obj.optString("ownerFacebookId")
            // The stored value is scaled by 1000, so 12 becomes 12000; pubDate below is stored
            // unscaled.
            bookmarkData.created = obj.optLong("created_ts") * 1000
            bookmarkData.description = obj.optString("description")
            bookmarkData.url = obj.optString("url")
            bookmarkData.author = obj.optString("author")
            bookmarkData.publicationDate =
                obj.optLong(
                    "pubDate"
                )
            bookmarkData.duration = obj.optLong("duration")
            bookmarkData.resourceType = obj.optString("type")
            bookmarkData.notSafe = obj.optBoolean("notSafe")
            bookmarkData.payloads = Tools.fromJson(obj, null)
            val sourceObj = obj.optJSONObject("source")
            var source: SourceModel? = null
            if (sourceObj != null) {
                // A source object that fails to parse leaves source null instead of failing the
                // whole bookmark.
                try {
                    source =
                        SourceModelParser.parseSource(sourceObj)
                } catch (_: JSONException) {
                }
            }
            bookmarkData.source = source
            val metaTags: MutableList<String> = ArrayList()
            val tagsArr = obj.optJSONArray("metaTags")
            if (tagsArr != null) {
                // Each tag is read with getString. A missing metaTags array gives an empty array
                // rather than null.
                for (i in 0..<tagsArr.length()) {
                    metaTags.add(tagsArr.getString(i))
                }
            }
            bookmarkData.metaTags = metaTags.toTypedArray<String>()
            // Counts are index-aligned with DomainConstants.EMOTIONS_TAGS. With three tags and
            // "count" holding only the second tag set to 5, the result is [0, 5, 0]. A missing
            // "count" object leaves every entry at 0.
            val reactionsAmounts = IntArray(DomainConstants.EMOTIONS_TAGS.size)
            val emotionsObj = obj.optJSONObject("count")
            if (emotionsObj != null) {
                for (i in DomainConstants.EMOTIONS_TAGS.indices) {
                    val tag = DomainConstants.EMOTIONS_TAGS[i]
                    reactionsAmounts[i] = emotionsObj.optInt(tag, 0)
                }
            }
            bookmarkData.reactionsAmounts = reactionsAmounts
            bookmarkData.isBookmarked = obj.optBoolean("isBookmarkedByMe")
            bookmarkData.reactionTag = obj.optString("myReaction")
            return bookmarkData
        }
    }
}
