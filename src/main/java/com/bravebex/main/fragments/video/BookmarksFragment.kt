/*
 * Shows the user's bookmarks as a paged list, optionally filtered to videos or web pages by
 * bookmarkType. Each page request posts a sticky BookmarksRequestEvent tagged with a new
 * requestId. onEvent accepts only the BookmarksReceivedEvent carrying that id, converts the
 * bookmarks into RemoteVideoItemDescription items, and appends them to the list and the adapter.
 * The fragment listens for events only between onStart and onStop. bookmarkType and
 * videoAdapterListener should be set before init(), because init() reads the first and creates the
 * adapter with the second.
 */
package com.bravebex.main.fragments.video

import android.os.Bundle
import android.text.TextUtils
import com.bravebex.basevr.fragments.menus.LoadingPageMenuFragment
import com.bravebex.basevr.fragments.menus.PaginationLoadingPageMenuFragment
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.main.R
import com.bravebex.main.adapters.VideoAdapter
import com.bravebex.main.adapters.VideoViewControl
import com.bravebex.main.extensions.registerStickySafe
import com.bravebex.main.extensions.unregisterSafe
import com.bravebex.main.interfaces.IVideoAdapterListener
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.BookmarksReceivedEvent
import com.bravebex.networking.events.BookmarksRequestEvent
import com.bravebex.networking.services.network.ApiCollectionParameters
import com.bravebex.remote.services.data.RemoteVideoItemDescription

class BookmarksFragment(
    bravebexContext: BravebexContext
) : PaginationLoadingPageMenuFragment<RemoteVideoItemDescription, VideoViewControl>(bravebexContext) {

    /**
     * The listener is captured when the adapter is built, during init(), so setting it later does
     * not reach the adapter.
     */
    private val videoAdapter by lazy {
        VideoAdapter(bravebexContext, parent, videoAdapterListener)
    }

    var videoAdapterListener: IVideoAdapterListener? = null
    /**
     * -1 means no request is pending. Any response whose id differs is dropped in onEvent.
     */
    var requestId = -1

    /**
     * These tags are sent as the filter in ApiCollectionParameters; BOOKMARK_TYPE_ALL sends null.
     */
    private val videoTypeTag = "type:video"
    private val textTypeTag = "type:text"

    companion object BookmarkType {
        const val BOOKMARK_TYPE_ALL = 0
        const val BOOKMARK_TYPE_VIDEO = 1
        const val BOOKMARK_TYPE_WEB_PAGES = 2
    }

    var bookmarkType = BOOKMARK_TYPE_ALL

    /**
     * Empties both the adapter and the list, then sets the status the list should show, such as an
     * empty or error state.
     */
    fun clearItems(status: Int) {
        videoAdapter.clearImages()
        videoAdapter.items = ArrayList()
        clear()
        this.status = status
    }

    override fun init() {
        // Assigned before super.init(), so the base class already has the adapter during its own
        // setup.
        adapter = videoAdapter

        super.init()

        // Only BOOKMARK_TYPE_VIDEO gets the video error text; ALL and WEB_PAGES both get the
        // web-page error. The empty label is the same in every case.
        if (bookmarkType == BOOKMARK_TYPE_VIDEO) {
            errorMessage = resourcesManager.getString(R.string.main_error_loading_video)
            emptyListMessage = (resourcesManager.getString(
                R.string.main_empty_label_bookmarks_text))
        } else {
            errorMessage = resourcesManager.getString(R.string.main_error_loading_web_pages)
            emptyListMessage = (resourcesManager.getString(
                R.string.main_empty_label_bookmarks_text))
        }
        signInMessage = resourcesManager.getString(R.string.main_error_not_authorized)

        listener = (object : PaginationLoadingPageMenuFragment.onRequestItemsListener {
            override fun onRequestItems(pageIndex: Int, count: Int) {
                // Every request takes a fresh id, so a newer request makes any older response
                // stale.
                requestId = NetworkingConstants.nextId.incrementAndGet()
                eventBus.postSticky(BookmarksRequestEvent(
                    130,
                    requestId,
                    "",
                    null,
                    ApiCollectionParameters(
                        pageIndex,
                        count,
                        null,
                        null,
                        when (bookmarkType) {
                            BOOKMARK_TYPE_VIDEO -> videoTypeTag
                            BOOKMARK_TYPE_WEB_PAGES -> textTypeTag
                            else -> null
                        }
                    ),
                    null
                ))
            }
        })
    }

    fun onEvent(event: BookmarksReceivedEvent) {
        try {
            // Drops stale responses, and also every response once requestId is -1.
            if (event.requestIdentity != requestId) return

            // A missing parameters object counts as page 0.
            val page = event.parameters?.page ?: 0
            // The event's status is adopted only for page 1 or while the list is loading. For
            // example, page 3 arriving while the list shows items leaves the status as it is and
            // skips update().
            val changeStatus = page == 1 || status == LoadingPageMenuFragment.STATUS_LOADING
            if (changeStatus) {
                status = event.status
            }

            // While the status is still loading, requestId is kept, so a later event with the same
            // id is still accepted.
            if (status != LoadingPageMenuFragment.STATUS_LOADING) {
                // Items are added only when the event's status is 1; any other non-loading status
                // clears requestId without adding anything.
                if (event.status == 1) {
                    val result = ArrayList<RemoteVideoItemDescription>()
                    event.bookmarks?.forEach {
                        val schemeId = it.schemeId
                        // Bookmarks with a null or empty schemeId are skipped.
                        if (!TextUtils.isEmpty(schemeId)) {
                            result.add(RemoteVideoItemDescription().apply {
                                this.schemeId = schemeId
                                this.icon = it.icon
                                this.title = it.title
                                this.resourceType = it.resourceType
                                this.url = it.url
                                if (it.metaTags.isNotEmpty()) {
                                    // Stored under the "metaTags" key, which is the key
                                    // BaseVideoFragment.getMode reads to pick a player mode.
                                    payloads = Bundle(1).apply { putStringArray("metaTags", it.metaTags) }
                                    setMetaTags(it.metaTags.asList())
                                }
                                // A created value of 0 is treated as unset.
                                if (it.created != 0L) {
                                    setCreated(it.created)
                                }
                                setAuthor(it.author)
                                setDescription(it.description)
                                source = it.source
                            })
                        }
                    }

                    // addItems merges the page into the list's items, and the adapter is then
                    // given the whole merged list.
                    addItems(page, result)
                    videoAdapter.items = items
                    totalSize = event.total
                }
                requestId = -1
            }
            if (changeStatus) {
                update()
            }
        } catch (ignored: Exception) {
        }
    }


    override fun onStart() {
        super.onStart()
        eventBus.registerStickySafe(this)
    }

    override fun onStop() {
        // Clearing the id before unregistering means any response still queued for this fragment
        // is ignored.
        requestId = -1
        eventBus.unregisterSafe(this)
        super.onStop()
    }

}
