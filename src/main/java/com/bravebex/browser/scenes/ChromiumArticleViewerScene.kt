/*
 * Shows an article in the Chromium browser scene and keeps the header's bookmark button in step
 * with the user's library. onCreate registers the scene on the event bus as a sticky subscriber
 * and loads article.url. An AuthenticatedEvent records authStatus, and when that is 1,
 * retryLibraryCheck may ask for the bookmark state with a fresh request id. Replies arrive as
 * BookmarkStatusReceivedEvent and are applied only when their id matches bookmarkRequestId. A
 * bookmark click flips the local state, posts an add or remove request carrying the metadata from
 * getArticleInfo, then asks for the state again.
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

class ChromiumArticleViewerScene(bravebexContext: BravebexContext) : ChromiumScene(bravebexContext) {
    /**
     * Null means the state is not known yet; retryLibraryCheck requests it only while this is
     * null.
     */
    private var bookmarked: Boolean? = null
    private var authStatus: Int = 0
    /**
     * Id of the pending status request. Replies with any other id are ignored, and any non-zero
     * reply status resets it to 0.
     */
    private var bookmarkRequestId : Int = 0

    var article : RemoteVideoItemDescription? = null

    /**
     * Returns null when there is no article or its schemeId is null or empty. Otherwise the bundle
     * always has uid, holds only the non-null fields, and gets pubDate only when created is not 0.
     */
    private fun getArticleInfo(): Bundle? {
        var info : Bundle? = null

        if (article != null) {
            FdLog.d("ArticleViewerScene", "getArticleInfo " + article)
            if (article!!.schemeId != null && !article!!.schemeId!!.isEmpty()) {
                info = Bundle()
                info.putString("uid", article!!.schemeId)

                if (article!!.metaTags != null)
                    info.putStringArray("metaTags", article!!.metaTags!!.toTypedArray())
                if (article!!.title != null)
                    info.putString("title", article!!.title)
                if (article!!.url != null)
                    info.putString("url", article!!.url)
                if (article!!.icon != null)
                    info.putString("icon", article!!.icon)
                if (article!!.author != null)
                    info.putString("author", article!!.author)
                if (article!!.description != null)
                    info.putString("description", article!!.description)
                if (article!!.source != null)
                    info.putParcelable("source", article!!.source)
                if (article!!.categories != null)
                    info.putStringArray("categories", article!!.categories!!.toTypedArray())
                if (article!!.created != 0L)
                    info.putLong("pubDate", article!!.created)
            }
        }

        return info
    }

    private fun showNextDialogue() {
        // A new id is taken even when no request is posted, which also makes any older pending
        // reply stale.
        bookmarkRequestId = NetworkingConstants.nextId.incrementAndGet()
        if (article != null && article!!.schemeId != null) {
            eventBus.post(BookmarksRequestEvent(100,
                    bookmarkRequestId, article!!.schemeId!!, null))
        }
    }

    private fun retryLibraryCheck() {
        val navHistory = chromiumControl.getNavigationHistory()

        // A back entry means the user has left the article page. For example, entryCount 3 at
        // index 2 shows Home and hides Bookmarks, while entryCount 1 at index 0 does the reverse.
        if (navHistory != null && navHistory.entryCount > 1 && navHistory.currentEntryIndex > 0) {
            isBookmarksAvailable = false
            isHomeAvailable = true
        } else {
            isBookmarksAvailable = true
            isHomeAvailable = false
            // Asks for the state only while it is unknown and authStatus is 1.
            if (bookmarked == null && authStatus == 1) {
                showNextDialogue()
            }
        }
    }

    override fun onBookmarkButtonClick(state: Boolean) {
        if (article != null) {
            FdLog.w("ArticleViewerScene", "onBookmarkButtonClick: " + state + "  " + authStatus
            + "  schemeId: " + article!!.schemeId)

            // The schemeId is the bookmark key, so a click without one is dropped before any
            // tracking event is posted.
            if (article!!.schemeId == null || article!!.schemeId!!.isEmpty()) {
                FdLog.w("ArticleViewerScene", "schemeId is null, can't save bookmark")
                return
            }

            val trackerBundle = Bundle()
            trackerBundle.putString("ActionClicked", "Bookmark")
            trackerBundle.putBoolean("BookmarkSet", state)
            eventBus.post(ActionTrackerEvent("VR_Browser_Controls", trackerBundle))

            var action: Int
            // The state argument is used only for tracking. The new value comes from flipping
            // bookmarked, with null treated as not bookmarked: null posts 110 and sets true.
            if (authStatus == 1) {
                if (bookmarked == true) {
                    action = 120
                    bookmarked = false
                } else {
                    action = 110
                    bookmarked = true
                }

                headerFragment.setBookmarkActive(bookmarked == true)
                // This request goes out with id 0 and is followed by showNextDialogue, so the next
                // matching status reply corrects the header.
                eventBus.post(BookmarksRequestEvent(action, 0, article!!.schemeId ,getArticleInfo()))
                showNextDialogue()
            }
            else {
                sceneManager.addNotification(getString(R.string.browser_auth_status_not_loaded))
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        try {
            if (!eventBus.isRegistered(this))
                // Registering as sticky also delivers an AuthenticatedEvent posted before this
                // scene existed. The isRegistered check avoids a second registration, and a
                // failure is only logged, so the article still loads.
                eventBus.registerSticky(this)
        } catch (ex: Exception) {
            FdLog.e("ArticleViewerScene",  ex)
        }

        if (article != null && article!!.url != null) {
            loadUrl(article!!.url!!, true)
        }
    }

    override fun onDestroy() {
        try {
            // Unregisters before the base teardown, so the scene stops receiving events before
            // super.onDestroy runs.
            if (eventBus.isRegistered(this))
                eventBus.unregister(this)
        } catch (ex: Exception) {
            FdLog.e("ArticleViewerScene",  ex)
        }

        super.onDestroy()
    }

    fun onEvent(event: AuthenticatedEvent) {
        // Every status is stored, but only status 1 triggers the library check.
        authStatus = event.status
        if (authStatus == 1) {
            retryLibraryCheck()
        }
    }

    override fun onHomeButtonClick() {
        if (article != null && article!!.url != null) {
            loadUrl(article!!.url!!, true)
        }
    }

    override fun onUpdateUrl(url: String) {
        super.onUpdateUrl(url)
        // Each new URL re-decides whether Home or Bookmarks is shown.
        retryLibraryCheck()
    }

    /**
     * Bookmark state obtained
     */
    fun onEvent(event: BookmarkStatusReceivedEvent) {
        if (FdLog.isAvailable()) {
            FdLog.d("ArticleViewerScene", "BookmarkStatusReceivedEvent: " + event.status + "  " + event.isBookmarkCheckedState)
        }

        // Status 1 applies the reported state and 2 only logs. Status 0 keeps the id, so a later
        // reply with the same id is still accepted.
        if (event.requestIdentity == bookmarkRequestId) {
            when (event.status) {
                1 -> {
                    bookmarked = event.isBookmarkCheckedState
                    headerFragment.setBookmarkActive(event.isBookmarkCheckedState)
                }
                2 -> {
                    FdLog.d("ArticleViewerScene", "Fail on bookmark status in control fragment")
                }
            }
            if (event.status != 0) {
                bookmarkRequestId = 0
            }
        }
    }

    companion object {
    }
}
