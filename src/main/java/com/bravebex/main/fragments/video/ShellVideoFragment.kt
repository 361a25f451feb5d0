/*
 * Shows the video, bookmark and log-history lists for a viewed profile inside one fragment, with
 * only one of them visible at a time. The `type` field picks the active list. `setSelectType` and
 * `request` clear all lists and ask the matching child fragment for its first page. Server replies
 * come back through the `onEvent` overloads, which fill the matching list, switch visibility and
 * call `update`. `profile` and `isFriendProfile` decide the filters sent with each request, and
 * `isNeedReset` makes the next `update` rewind every list to page 1.
 */
package com.bravebex.main.fragments.video

import android.os.Bundle
import android.text.TextUtils

import com.bravebex.basevr.controls.TabbedFragment
import com.bravebex.basevr.fragments.menus.LoadingPageMenuFragment
import com.bravebex.basevr.fragments.menus.PaginationLoadingPageMenuFragment
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.infrastructure.FdLog
import com.bravebex.main.R
import com.bravebex.main.adapters.LogHistoryAdapter
import com.bravebex.main.adapters.LogHistoryViewControl
import com.bravebex.main.fragments.SelectFragment.SelectType
import com.bravebex.networking.events.BookmarksReceivedEvent
import com.bravebex.networking.events.SocialFriendsEvent
import com.bravebex.networking.events.SocialLogHistoryEvent
import com.bravebex.networking.events.SocialReactionsEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.LogHistoryItem
import com.bravebex.networking.model.ProfileItem
import com.bravebex.remote.services.data.RemoteVideoItemDescription

class ShellVideoFragment(bravebexContext: BravebexContext) : BaseVideoFragment(bravebexContext) {
    /**
     * Lazy, so the adapter is built on first use and receives whatever `parent` is at that moment;
     * `checkVisibility` is the only reader and hands the same instance to `historyFragment` and to
     * the item updates.
     */
    private val historyAdapterLazy = lazy {
        LogHistoryAdapter(
            bravebexContext,
            parent,
            this
        )
    }
    /**
     * Set by `setSelectType` when the type changes and consumed by the next `update`, which clears
     * it after resetting all four lists.
     */
    var isNeedReset = false

    /**
     * Setting a profile with a null or empty uid clears every list with `STATUS_FAILED`. This path
     * reaches the lateinit fragments through `clearItems`, so it needs `init()` to have run first.
     */
    var profile: ProfileItem? = null
        set(value) {
            field = value

            if (field?.uid.isNullOrEmpty()) {
                clearItems(LoadingPageMenuFragment.STATUS_FAILED)
            }

            setEmptyListMessage()
        }

    /**
     * Set only by the `SocialFriendsEvent` handler. While it is false, a foreign profile's filter
     * also excludes "friends"-scoped items.
     */
    var isFriendProfile = false

    var type: SelectType = SelectType.REACTIONS
    private val historyAdapter: LogHistoryAdapter by historyAdapterLazy
    lateinit var bookmarksTabbedFragment: TabbedFragment
    lateinit var videoBookmarksFragment: BookmarksFragment
    lateinit var webPagesBookmarksFragment: BookmarksFragment
    lateinit var historyFragment: PaginationLoadingPageMenuFragment<LogHistoryItem, LogHistoryViewControl>

    // Builds the server-side filter for the current profile's resources
    private fun buildFilter(onlyHostedBy: Boolean, excludeDeleted: Boolean, excludePrivate: Boolean): String {
        val profileContext = this@ShellVideoFragment.profile
        var filter = ""
        if (profileContext != null) {
            filter = String.format(
                    "user._id:%s",
                    if (profileContext.isOwnProfile) "\$me" else profileContext.uid
            )

            // Each later ":value" is appended to the same `$nin` clause, so the private and
            // friends scopes join "deleted" in one exclusion list rather than forming new filter
            // terms.
            if (excludeDeleted) {
                filter += (if (excludePrivate) ",payload.facebookScope" else ",facebookScope") +
                        String.format(
                                ":\$nin:%s",
                                "deleted"
                        )
                // The viewer's own profile keeps private and friends items. Other profiles lose
                // private items, and also friends items unless `isFriendProfile` is set.
                if (!profileContext.isOwnProfile) {
                    filter += String.format(
                            ":%s",
                            "private"
                    )
                    if (!isFriendProfile) {
                        filter += String.format(
                                ":%s",
                                "friends"
                        )
                    }
                }
            }

            if (onlyHostedBy) {
                filter += ",resourceId:\$regex:(youtube|youku|facebook):*"
            }
        }
        return filter
    }

    /**
     * The reply arrives as a `SocialFriendsEvent` and is handled below to set `isFriendProfile`.
     */
    private fun requestFriends() {
        val bundle = Bundle()
        bundle.putString("scope", "Friends")
        eventBus.post(SocialRequestEvent(2, 0, bundle))
    }

    /**
     * Puts every list into the same status and empties the reaction and history adapters. It then
     * calls `update`, which also performs any pending reset.
     */
    private fun clearItems(status: Int) {
        videoAdapter.clearImages()
        videoAdapter.items = ArrayList()
        checkVisibility().items = ArrayList()
        menuFragment.clear()
        menuFragment.status = status
        historyFragment.status = status
        videoBookmarksFragment.clearItems(status)
        webPagesBookmarksFragment.clearItems(status)
        update()
    }

    override fun init() {
        super.init()

        with(menuFragment) {
            emptyListMessage = resourcesManager.getString(R.string.main_empty)
            isVisible = false
        }

        // History uses its own paginated fragment that shares `menuFragment`'s size and position.
        // Its page requests are built here rather than in `menuRequest`.
        historyFragment = PaginationLoadingPageMenuFragment<LogHistoryItem, LogHistoryViewControl>(bravebexContext).apply {
            setSize(menuFragment.width, menuFragment.height)
            y = menuFragment.y
            adapter = checkVisibility()
            setMenuPadding(0.2f, 0.8f, 0.2f, 0.8f)
            emptyListMessage = this@ShellVideoFragment.resourcesManager.getString(R.string.main_empty_label_log_history_text)
            errorMessage = this@ShellVideoFragment.resourcesManager.getString(R.string.main_error_loading_video)
            signInMessage = this@ShellVideoFragment.resourcesManager.getString(R.string.main_error_not_authorized)
            listener = (object : PaginationLoadingPageMenuFragment.onRequestItemsListener {
                override fun onRequestItems(pageIndex: Int, count: Int) {
                    // With no profile no request is posted, so the list stays in whatever status
                    // it had.
                    val profileContext = this@ShellVideoFragment.profile
                    if (profileContext != null) {
                        val bundle = Bundle(4)
                        bundle.putString("filter", String.format("user._id:%s", if (profileContext.isOwnProfile) "\$me" else profileContext.uid))
                        bundle.putString("sort", "-created")
                        bundle.putInt("page", pageIndex)
                        bundle.putInt("per_page", count)
                        // Posted sticky, unlike the other requests in this class, which use
                        // `post`.
                        this@ShellVideoFragment.eventBus.postSticky(SocialRequestEvent(20, bundle))
                    }
                }
            })
            isVisible = false
        }
        addControl(historyFragment)

        bookmarksTabbedFragment = TabbedFragment(bravebexContext).apply {
            setSize(this@ShellVideoFragment.width, this@ShellVideoFragment.height)
            isVisible = false
        }

        addControl(bookmarksTabbedFragment)

        videoBookmarksFragment = BookmarksFragment(bravebexContext).apply {
            setMenuPadding(0.2f, 1.0f, 0.2f, 1.0f)
            videoAdapterListener = this@ShellVideoFragment
            bookmarkType = 1
        }

        webPagesBookmarksFragment = BookmarksFragment(bravebexContext).apply {
            setMenuPadding(0.2f, 1.0f, 0.2f, 1.0f)
            videoAdapterListener = this@ShellVideoFragment
            bookmarkType = 2
        }

        bookmarksTabbedFragment.add(resourcesManager.getString(R.string.main_bookmarks_tab_title_video), videoBookmarksFragment)
        bookmarksTabbedFragment.add(resourcesManager.getString(R.string.main_bookmarks_tab_title_web_pages), webPagesBookmarksFragment)

        // Friends are requested only when the profile is unknown or not the viewer's own. This is
        // the list that `isFriendProfile` is derived from.
        if (profile == null || !profile!!.isOwnProfile) {
            requestFriends()
        }
    }

    /**
     * Only the reactions type issues a request here. Bookmarks and history page through their own
     * fragments, so other types are ignored.
     */
    override fun menuRequest(pageIndex: Int, count: Int) {
        when (type) {
            SelectType.REACTIONS -> {
                val bundle = Bundle(4)
                bundle.putInt("requestId", requestId)
                bundle.putInt("page", pageIndex)
                bundle.putInt("per_page", count)
                bundle.putString("filter", buildFilter(true, true, true))
                bundle.putString("sort", "-created")

                // The `requestId` is passed both in the bundle and in the event.
                eventBus.post(SocialRequestEvent(8, requestId, bundle))
            }
            else -> {}
        }
    }

    /**
     * Ignored unless reactions are the active type, so late replies cannot overwrite another list.
     */
    fun onEvent(event: SocialReactionsEvent) {
        try {
            if (type != SelectType.REACTIONS) return
            val page = event.bundle.getInt("page")

            // The status is only taken from the reply for the first page or while still loading.
            // Example: page 3 arriving after a successful page 1 appends items but leaves the
            // status alone and skips `update`.
            val updateNeed = page == 1 || menuFragment.status == LoadingPageMenuFragment.STATUS_LOADING
            if (updateNeed) {
                menuFragment.status = event.status
            }
            // Items are added only when the reply has status 1 and the stored status has left
            // loading. A first-page reply with a failing status therefore records the failure
            // without touching the list.
            if (menuFragment.status != LoadingPageMenuFragment.STATUS_LOADING && event.status == 1) {
                val items = ArrayList<RemoteVideoItemDescription>()
                val uniqueList = event.uniqueList
                if (uniqueList != null) {
                    for (item in uniqueList) {
                        val description = RemoteVideoItemDescription()
                        // Entries without a payload or without a "uid" are dropped, so the added
                        // count can be lower than the page size.
                        val payload = item.payload ?: continue

                        val videoId = payload.getString("uid", null)
                        if (TextUtils.isEmpty(videoId)) {
                            continue
                        }
                        description.icon = payload.getString("icon", null)
                        description.schemeId = videoId
                        description.title = payload.getString("title", null)
                        description.resourceType = item.payload.getString("resourceType", null)
                        description.url = item.payload.getString("url", null)
                        description.payloads = payload
                        items.add(description)
                    }
                }
                // `addItems` is keyed by page, and the adapter is then pointed at the fragment's
                // accumulated list rather than just this page.
                menuFragment.addItems(page, items)
                videoAdapter.items = menuFragment.items
                menuFragment.totalSize = event.total
            }

            menuFragment.setVisible(true)
            historyFragment.isVisible = false
            bookmarksTabbedFragment.isVisible = false

            if (updateNeed) {
                update()
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
    }

    /**
     * The lists are hidden until a reply arrives and its `onEvent` makes the right one visible. A
     * `clearItems` here with a pending reset rewinds `indexPage` to 1 before it is read below.
     */
    fun request() {
        menuFragment.setVisible(false)
        historyFragment.isVisible = false
        bookmarksTabbedFragment.isVisible = false
        clearItems(LoadingPageMenuFragment.STATUS_LOADING)
        when (type) {
            SelectType.REACTIONS -> menuFragment.requestWithPageIndex(menuFragment.indexPage)
            // Both bookmark tabs are requested together, so switching tabs needs no further
            // request.
            SelectType.BOOKMARKS -> {
                videoBookmarksFragment.requestWithPageIndex(videoBookmarksFragment.indexPage)
                webPagesBookmarksFragment.requestWithPageIndex(webPagesBookmarksFragment.indexPage)
            }
            SelectType.LOG_HISTORY -> historyFragment.requestWithPageIndex(historyFragment.indexPage)
        }
    }

    /**
     * Only the reactions list gets a profile-specific message. Other types and a null profile
     * leave the existing messages unchanged.
     */
    fun setEmptyListMessage() {
        val profileContext = this@ShellVideoFragment.profile
        if (profileContext != null)
            when (type) {
                SelectType.REACTIONS -> {
                    if (profileContext.isOwnProfile) {
                        menuFragment.emptyListMessage = (
                                resourcesManager.getString(R.string.main_empty_label_reactions_you_text)
                        )
                    } else {
                        menuFragment.emptyListMessage = (
                                String.format(
                                        resourcesManager.getString(R.string.main_empty_label_reactions_other_text),
                                        profile!!.username
                                )
                        )
                    }
                }
                else -> {}
            }

    }

    /**
     * Order matters: the reset flag is set before `request`, whose `clearItems` → `update` rewinds
     * paging so the new type starts at page 1.
     */
    fun setSelectType(typeContext: SelectType) {
        if (type != typeContext)
            isNeedReset = true
        type = typeContext
        request()
        setEmptyListMessage()
    }

    /**
     * On reset every list is rewound and its data dropped. Otherwise each list only redraws.
     */
    override fun update() {
        if (isNeedReset) {
            this.menuFragment.indexPage = 1
            this.menuFragment.resetDataset()
            this.menuFragment.updateControls()

            this.historyFragment.indexPage = 1
            this.historyFragment.resetDataset()
            this.historyFragment.updateControls()

            this.videoBookmarksFragment.indexPage = 1
            this.videoBookmarksFragment.resetDataset()
            this.videoBookmarksFragment.updateControls()

            this.webPagesBookmarksFragment.indexPage = 1
            this.webPagesBookmarksFragment.resetDataset()
            this.webPagesBookmarksFragment.updateControls()

            isNeedReset = false
        } else {
            this.menuFragment.update()
            this.menuFragment.updateControls()

            this.historyFragment.update()
            this.historyFragment.updateControls()

            this.videoBookmarksFragment.update()
            this.videoBookmarksFragment.updateControls()

            this.webPagesBookmarksFragment.update()
            this.webPagesBookmarksFragment.updateControls()
        }

        // The background is clickable only when the visible list failed. When bookmarks are shown,
        // the previous clickability is kept.
        if (menuFragment.isVisible) {
            background.isClickable = menuFragment.status == LoadingPageMenuFragment.STATUS_FAILED
        } else if (historyFragment.isVisible) {
            background.isClickable = historyFragment.status == LoadingPageMenuFragment.STATUS_FAILED
        }
    }

    /**
     * Only switches visibility to the bookmarks tabs; the bookmark fragments handle the data.
     */
    fun onEvent(event: BookmarksReceivedEvent) {
        if (type != SelectType.BOOKMARKS) return
        menuFragment.setVisible(false)
        historyFragment.isVisible = false
        bookmarksTabbedFragment.isVisible = true
    }

    fun onEvent(event: SocialLogHistoryEvent) {
        try {
            if (type != SelectType.LOG_HISTORY) return
            // Uses the same rule as reactions: the status is taken from the reply only for page 1
            // or while loading.
            val updateNeed = event.page == 1 || historyFragment.status == LoadingPageMenuFragment.STATUS_LOADING
            if (updateNeed) {
                historyFragment.status = event.status
            }
            if (historyFragment.status != LoadingPageMenuFragment.STATUS_LOADING && event.status == 1) {
                if (event.items != null) {
                    historyFragment.addItems(event.page, event.items)
                }

                // The adapter shows the fragment's accumulated items, even when this reply had no
                // item list.
                checkVisibility().items = historyFragment.items
                historyFragment.totalSize = event.total
            }

            historyFragment.isVisible = true
            menuFragment.setVisible(false)
            bookmarksTabbedFragment.isVisible = false

            if (updateNeed) {
                update()
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
    }

    fun onEvent(event: SocialFriendsEvent) {
        try {
            // Friend state matters only for foreign profiles, so replies are ignored on one's own
            // profile.
            if (profile?.isOwnProfile == true) return

            if (event.status == 1) {
                val friends = event.friends
                val foundFriend: MutableList<ProfileItem> = ArrayList()
                // Compares every friend's uid with the profile uid. A match sets the flag to true,
                // and this handler never resets it to false.
                for (f in friends) {
                    if (f.uid == profile?.uid) {
                        foundFriend.add(f)
                    }
                }

                for (f in foundFriend) {
                    isFriendProfile = true
                    break
                }
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
    }

    companion object {
        private val TAG = ShellVideoFragment::class.java.simpleName
    }

    /**
     * Accessor that triggers lazy creation of the history adapter on first call.
     */
    private fun checkVisibility(): LogHistoryAdapter {
        return historyAdapter
    }
}
