/*
 * Shows a paged list of remote videos and keeps it in step with the search text, the reaction
 * filter and the module configuration. menuRequest packs paging, filter and safe-search values
 * into a Bundle and posts an ApiRequestEvent: kind 6 when searchText is non-empty, kind 5
 * otherwise. Answers arrive as RemoteVideoListStateChangedEvent, are merged into menuFragment and
 * are copied to videoAdapter. Each change goes through clearItems, which moves firstRequestId past
 * every id issued so far, and then requests the current page again. isNeedReset makes the next
 * update reset the dataset instead of only refreshing it.
 */
package com.bravebex.main.fragments.video

import android.os.Bundle
import android.text.TextUtils
import com.bravebex.basevr.fragments.menus.LoadingPageMenuFragment
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.ActionTrackerEvent
import com.bravebex.main.environment.MainModuleConfigurationEvent
import com.bravebex.main.events.SearchByKeywordProviderPercentEvent
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.remote.events.ApiRequestEvent
import com.bravebex.remote.events.RemoteVideoListStateChangedEvent
import com.bravebex.remote.services.data.RemoteResourceHelpers
import com.bravebex.remote.services.data.RemoteVideoItemDescription

class VideoFragment(context: BravebexContext) : BaseVideoFragment(context) {

    /**
     * Set by onStart and cleared by onStop; searchText and setEmotions only clear and refetch
     * while it is true.
     */
    private var started: Boolean = false
    // 0 - 2d, 1 - 3d, 2 - 360, 3 - 180, 4 - 270
    private var videoType: Int = 2
    private var trending: Boolean = true
    private var reactions: String = ""
    /**
     * setFilterValue fills the two %s with the type tag and the source name, so videoType 2 with
     * sourceType 1 gives "metaTags:$in:360,source:youku,approved"; the backslash keeps Kotlin from
     * reading $in as a template.
     */
    private val filterTemplate = "metaTags:\$in:%s,source:%s,approved"
    private var filter = "metaTags:\$in:360,source:youtube,approved"

    // 0 - youtube, 1 - youku
    private var sourceType: Int = 0
    /**
     * providerPercent comes from SearchByKeywordProviderPercentEvent, while providerItems is
     * copied from each accepted answer and sent back with the next search request.
     */
    private var providerPercent: Int = 0
    private var providerItems: Int = 0

    var searchText: String? = null
        set(value) {
            // A change counts only when exactly one side is empty or both are non-empty and
            // differ, so going from null to "" changes nothing and triggers no refetch.
            if ((TextUtils.isEmpty(field) != TextUtils.isEmpty(value))
                    || (!TextUtils.isEmpty(field) && field != value)) {
                field = value
                if (started) {
                    isNeedReset = true
                    clearItems()
                    menuFragment.requestWithPageIndex(menuFragment.indexPage)
                }
            }
        }

    /**
     * update reads this flag to call resetDataset instead of update on menuFragment, and then
     * clears it.
     */
    var isNeedReset = false

    /**
     * Answers to requests made before the last clearItems are for an earlier search or filter, so
     * they are dropped.
     */
    private var firstRequestId = 0

    /**
     * Maps the base mode for the current videoType: 2D always gives 0; 3D keeps 3 and otherwise
     * gives 2; 360, 180 and 270 keep 4 and otherwise give 1. For example, videoType 1 with a base
     * mode of 1 returns 2.
     */
    override fun getMode(item: RemoteVideoItemDescription): Int {
        val videoMode = super.getMode(item)
        when (videoType) {
            0 -> return 0
            1 -> return if (videoMode == 3) 3 else 2
            2, 3, 4 -> return if (videoMode == 4) 4 else 1
            else -> return Math.max(0, videoMode)
        }
    }

    override fun init() {
        super.init()
    }

    override fun menuRequest(pageIndex: Int, count: Int) {
        val loggingBundle = Bundle()
        loggingBundle.putString("FragmentId", "Center")
        loggingBundle.putString("Action", "RequestPage")
        loggingBundle.putInt("PageNumber", pageIndex)

        eventBus.post(ActionTrackerEvent("VR_Main_ScreenAction", loggingBundle))

        // The counter is shared, so after clearItems the next increment equals firstRequestId and
        // that answer is accepted.
        requestId = RemoteResourceHelpers.nextId.incrementAndGet()

        FdLog.d(TAG, "request requestId: " + requestId)

        val bundle = Bundle()
        bundle.putInt("requestId", requestId)
        bundle.putInt("per_page", count)
        // Safe search follows the ADULT_FILTER property and is on when the property is not set.
        bundle.putBoolean("IsSafeSearch", resourcesManager.getProperty("ADULT_FILTER", true))

        if (!TextUtils.isEmpty(searchText)) {
            // For videoType 3 or 4 no case matches, so "tag" is stored as null.
            var tagType: String? = null
            when (videoType) {
                0 -> tagType = "2d"
                1 -> tagType = "3d"
                2 -> tagType = "360"
            }
            bundle.putInt("page", pageIndex)
            bundle.putString("filter", filter)
            bundle.putString("fields", "icon,title,metaTags,myReaction")
            bundle.putString("tag", tagType)
            bundle.putInt("type", videoType)
            bundle.putString("query", searchText)
            // providerPercent is sent only when it is positive and the source is YouTube
            // (sourceType 0).
            if (providerPercent > 0 && sourceType == 0) {
                bundle.putInt("providerPercent", providerPercent)
            }
            bundle.putInt("providerItems", providerItems)
            eventBus.post(ApiRequestEvent(
                    6,
                    bundle, sourceType))
        } else {
            // The browse request uses reactions and trending instead of the query, tag and
            // provider fields.
            bundle.putInt("page", pageIndex)
            bundle.putString("filter", filter)
            bundle.putString("fields", "icon,title,metaTags,myReaction")
            bundle.putString("reactions", reactions)
            bundle.putBoolean("trending", trending)
            eventBus.post(ApiRequestEvent(
                    5,
                    bundle, sourceType))
        }
    }

    fun onEvent(event: AuthenticatedEvent) {
        val authStatus = event.getStatus()
        // On status 2 the list is cleared, reset, refetched at the current page and redrawn;
        // firstRequestId is not moved, so answers that are still pending stay valid.
        if (authStatus == 2) {
            menuFragment.clear()
            menuFragment.resetDataset()
            menuFragment.requestWithPageIndex(menuFragment.indexPage)
            menuFragment.update()
        }
    }

    override fun onStart() {
        super.onStart()
        started = true
    }

    override fun onStop() {
        started = false
        super.onStop()
    }

    /**
     * The emotions are joined with commas, so ["a","b"] is stored as "a,b". A change in either
     * trending or the joined text clears the list and refetches it, but only while the fragment is
     * started.
     */
    fun setEmotions(isTrending: Boolean, activeEmotions: ArrayList<String>) {
        val changed = this.trending != isTrending
        this.trending = isTrending
        val reactions = TextUtils.join(",", activeEmotions)
        val isNotEqual = this.reactions != reactions
        this.reactions = reactions
        if (changed || isNotEqual) {
            if (started) {
                isNeedReset = true
                clearItems()
                menuFragment.requestWithPageIndex(menuFragment.indexPage)
            }
        }
    }

    /**
     * A videoType or sourceType outside the known values leaves an empty string in that slot of
     * the mask.
     */
    fun setFilterValue(filterMask: String): String {
        var type = ""
        when (videoType) {
            0 -> type = "2d"
            1 -> type = "3d"
            2 -> type = "360"
            3 -> type = "180"
            4 -> type = "270"
        }
        var source = ""
        when (sourceType) {
            0 -> source = "youtube"
            1 -> source = "youku"
        }
        return String.format(filterMask, type, source)
    }

    fun clearItems() {
        // If the counter is at 7, firstRequestId becomes 8: answers with ids up to 7 are dropped,
        // and the next menuRequest gets id 8.
        firstRequestId = RemoteResourceHelpers.nextId.get() + 1
        videoAdapter.items = ArrayList<RemoteVideoItemDescription>()
        menuFragment.clear()
        update()
    }

    override fun update() {
        if (isNeedReset) {
            menuFragment.resetDataset()
            isNeedReset = false
        } else {
            menuFragment.update()
        }
        menuFragment.updateControls()
        // The background is clickable only after a failed load.
        background.setClickable(
                menuFragment.status == LoadingPageMenuFragment.STATUS_FAILED)
    }

    fun onEvent(event: RemoteVideoListStateChangedEvent) {
        try {
            // Answers to requests made before the last clearItems are ignored.
            if (event.getBundle().getInt("requestId") < firstRequestId) {
                return
            }
            providerItems = event.getBundle().getInt("providerItems")
            val page = event.getBundle().getInt("page")
            // The status is taken from the event only for page 1 or while the menu is still
            // loading; any other page adds its items without redrawing.
            val shouldUpdate = page == 1 || menuFragment.status == LoadingPageMenuFragment.STATUS_LOADING
            if (shouldUpdate) {
                menuFragment.status = event.getStatus()
            }
            // Items are merged only when the menu is no longer loading and the event reports
            // status 1.
            if (menuFragment.status != LoadingPageMenuFragment.STATUS_LOADING && event.getStatus() == 1) {
                if (event.getList() != null) {
                    menuFragment.addItems(page, event.getList())
                }
                videoAdapter.items = menuFragment.items
                menuFragment.totalSize = event.getTotal()
            }
            if (shouldUpdate) {
                update()
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

    }

    /**
     * Only the source changes here; videoType keeps its value. Unlike the other triggers, this one
     * clears and refetches whether or not the fragment is started.
     */
    fun onEvent(event: MainModuleConfigurationEvent) {
        sourceType = event.videoTypeSource
        filter = setFilterValue(filterTemplate)
        isNeedReset = true
        clearItems()
        menuFragment.requestWithPageIndex(menuFragment.indexPage)
    }

    fun onEvent(event: SearchByKeywordProviderPercentEvent) {
        providerPercent = event.providerPercent
    }

    companion object {
        private val TAG = VideoFragment::class.java.simpleName
    }
}
