/*
 * Shows an article's URL in the browser scene and keeps the header's bookmark button in step with
 * the server through the event bus. onCreate subscribes, with sticky delivery, and loads the
 * article. AuthenticatedEvent and every URL update run createScrollListener, which picks the
 * header buttons and, when signed in at a page that can't go back, asks for the bookmark status
 * under a fresh request id. onEvent(BookmarkStatusReceivedEvent) applies only the reply carrying
 * that id. A bookmark click flips the local state, posts an add or remove request, then asks for
 * the status again.
 */
package com.bravebex.browser.scenes

import android.os.Bundle

import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.browser.R
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.ActionTrackerEvent
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.events.BookmarkStatusReceivedEvent
import com.bravebex.networking.events.BookmarksRequestEvent
import com.bravebex.remote.services.data.RemoteVideoItemDescription

class ArticleViewerScene(bravebexContext: BravebexContext) : BrowserScene(bravebexContext) {

    /**
     * Must be set before onCreate for the first page to load; the home button reloads the same
     * URL.
     */
    var article: RemoteVideoItemDescription? = null

    /**
     * Only the value 1 allows status queries and bookmark changes.
     */
    private var authStatus: Int = 0
    /**
     * Null means the status is still unknown; createScrollListener sends a query only while it is
     * null.
     */
    private var bookmarked: Boolean? = null
    /**
     * Id of the status query whose reply is awaited; a reply with any other id is ignored.
     */
    private var bookmarkRequestId: Int = 0

    override fun onCreate() {
        super.onCreate()

        try {
            if (!eventBus.isRegistered(this)) {
                // Sticky registration hands over any sticky event already posted for a subscribed
                // type, so an earlier sign-in can reach onEvent at once.
                eventBus.registerSticky(this)
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

        article?.let {
            it.url?.let { loadUrl(it, true) }
        }
    }

    override fun onDestroy() {
        try {
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this)
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

        super.onDestroy()
    }

    /**
     * Builds the details sent with a bookmark request. Returns null when schemeId is null or
     * empty, and leaves out each null field; a created value of 0 counts as no date.
     */
    private fun startCurrentDialogue(): Bundle? {
        var bundle: Bundle? = null

        article?.let { article ->
            FdLog.d(TAG, "getArticleInfo $article")

            if (!article.schemeId.isNullOrEmpty()) {
                bundle = Bundle()
                bundle?.putString("uid", article.schemeId)
                article.metaTags?.let { bundle?.putStringArray("metaTags", it.toTypedArray()) }
                article.title?.let { bundle?.putString("title", it) }
                article.url?.let { bundle?.putString("url", it) }
                article.icon?.let { bundle?.putString("icon", it) }
                article.author?.let { bundle?.putString("author", it) }
                article.description?.let { bundle?.putString("description", it) }
                article.source?.let { bundle?.putParcelable("source", it) }
                article.categories?.let { bundle?.putStringArray("categories", it.toTypedArray()) }
                if (article.created != 0L) {
                    bundle?.putLong("pubDate", article.created)
                }
            }
        }

        return bundle
    }

    private fun showNextDialogue() {
        // A new id from the shared counter makes replies to any older query stop matching
        // bookmarkRequestId.
        bookmarkRequestId = NetworkingConstants.nextId.incrementAndGet()

        article?.let { article ->
            article.schemeId?.let { schemeId ->
                eventBus.post(
                    BookmarksRequestEvent(
                        100,
                        bookmarkRequestId,
                        schemeId,
                        null
                    )
                )
            }
        }
    }

    fun onEvent(event: AuthenticatedEvent) {
        authStatus = event.status
        if (authStatus == 1) {
            createScrollListener()
        }
    }

    /**
     * Home is offered once the web view can go back; at the first page the bookmarks button is
     * offered instead.
     */
    private fun createScrollListener() {
        if (webview?.canGoBack() == true) {
            isBookmarksAvailable = false
            isHomeAvailable = true
        } else {
            isBookmarksAvailable = true
            isHomeAvailable = false
            if (bookmarked == null && authStatus == 1) {
                showNextDialogue()
            }
        }
    }

    /**
     * Each URL change re-checks the buttons and may send a status query.
     */
    override fun onUpdateUrl(url: String) {
        super.onUpdateUrl(url)
        createScrollListener()
    }

    override fun onBookmarkButtonClick(state: Boolean) {
        article?.let { article ->
            FdLog.w(
                TAG,
                "onBookmarkButtonClick: $state  $authStatus  schemeId: ${article.schemeId}"
            )

            if (article.schemeId.isNullOrEmpty()) {
                FdLog.w(TAG, "schemeId is null, can't save bookmark")
                return
            }

            eventBus.post(ActionTrackerEvent("VR_Browser_Controls", Bundle().apply {
                putString("ActionClicked", "Bookmark")
                putBoolean("BookmarkSet", state)
            }))

            // The toggle is optimistic: the state and header change before the server answers.
            if (authStatus == 1) {
                val eventType: Int

                // 120 removes the bookmark, 110 adds it
                if (bookmarked != null && bookmarked as Boolean) {
                    eventType = 120
                    bookmarked = false
                } else {
                    eventType = 110
                    bookmarked = true
                }

                // The branch above always assigns bookmarked, so it is non-null here.
                headerFragment.setBookmarkActive(bookmarked!!)

                eventBus.post(
                    BookmarksRequestEvent(
                        eventType, 0, article.schemeId,
                        startCurrentDialogue()
                    )
                )
                // The reply to this query overwrites the optimistic state with the server's value.
                showNextDialogue()
            } else {
                sceneManager.addNotification(getString(R.string.browser_auth_status_not_loaded))
            }
        }
    }

    fun onEvent(event: BookmarkStatusReceivedEvent) {
        if (FdLog.isAvailable()) {
            FdLog.d(
                TAG, ("BookmarkStatusReceivedEvent: "
                    + event.status + "  " + event.isBookmarkCheckedState)
            )
        }

        // Status 1 applies the server value; 2 only logs, so the optimistic state stays. A status
        // of 0 keeps the id and waits for a later reply.
        if (event.requestIdentity == bookmarkRequestId) {
            when (event.status) {
                1 -> {
                    bookmarked = event.isBookmarkCheckedState
                    headerFragment.setBookmarkActive(event.isBookmarkCheckedState)
                }

                2 ->
                    FdLog.d(TAG, "Fail on bookmark status in control fragment")

                else -> {
                }
            }

            // any status other than 0 finishes the request
            if (event.status != 0) {
                bookmarkRequestId = 0
            }
        }
    }

    /**
     * Goes back to the article's own URL, not to a browser home page.
     */
    override fun onHomeButtonClick() {
        article?.let {
            it.url?.let { loadUrl(it, true) }
        }
    }

    companion object {
        private const val TAG = "ArticleViewerScene"
    }
}
