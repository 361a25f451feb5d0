/*
 * Lays out a video panel with a row at the top that holds either a search box or a filter bar, and
 * a video list below that row. The search box and filter bar sit at the same position and take
 * turns: collapsing the search expands the filter, and expanding the search collapses the filter.
 * Search text and filter changes are pushed into the VideoFragment and also posted as
 * ActionTrackerEvents. Clicking the search box opens a text-input dialogue on parentScene. Every
 * child is created in init, so the callbacks assume init has already run.
 */
package com.bravebex.main.fragments.main

import android.os.Bundle
import android.text.TextUtils

import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.Scene
import com.bravebex.basevr.scenes.SimpleInputSceneBuilder
import com.bravebex.infrastructure.events.ActionTrackerEvent
import com.bravebex.main.fragments.FilterFragment
import com.bravebex.main.fragments.SearchFragment
import com.bravebex.main.fragments.video.VideoFragment
import com.bravebex.remote.events.RemoteVideoListStateChangedEvent

import java.util.ArrayList

class RemoteVideoFragment(bravebexContext: BravebexContext) : FrameLayout(bravebexContext), OnControlClick, SearchFragment.SearchTextChangeListener, SearchFragment.OnCollapseListener, FilterFragment.OnFilterListener {

    private lateinit var videoFragment: VideoFragment
    private lateinit var searchFragment: SearchFragment
    private lateinit var filterFragment: FilterFragment
    /**
     * Replaced, not merged, on every filter change. It is passed to the video list at init and
     * again on each change.
     */
    private var activeTags = arrayListOf<String>()

    /**
     * Read only in init, so it must be set before init runs to have any effect.
     */
    var hasBackground = true

    private val rowHeight = 3f

    /**
     * Starts as true and is passed both to the filter bar's initial state and to the video list.
     */
    private var isTrending = true

    /**
     * When this is null, clicking the search box does nothing, because the dialogue is shown
     * through a safe call.
     */
    var parentScene: Scene? = null

    /**
     * The search box and the filter bar share one row, so each one is shown only while the other
     * is collapsed.
     */
    override fun OnCollapseChanged(isCollapsed: Boolean) {
        if (isCollapsed) {
            filterFragment.expand()
        } else {
            filterFragment.collapse()
        }
    }

    /**
     * Only clicks on the search box are handled. The input dialogue starts with the current search
     * text, and its result is handed back to the search fragment.
     */
    override fun click(control: Control) {
        if (control == searchFragment) {
            val sceneBuilder = SimpleInputSceneBuilder.getBuilder()
                    .withInitText(searchFragment.text)
                    .withBackActionButton()
                    .dismissOnFinish()
            val searchScene = sceneBuilder.build(bravebexContext, object : SimpleInputSceneBuilder.InputFinishListener {
                override fun onInputFinish(text: String) {
                    searchFragment.onSearchTextChanged(text)
                }
            })
            parentScene?.showDialogue(searchScene, false)
        }
    }

    override fun init() {
        super.init()
        val rootWidth = width
        val rootHeight = height
        val centerX = rootWidth / 2f

        // The background rectangle covers the whole panel at the size read above.
        if (hasBackground) {
            addControl(ControlsBuilder.createRectangle(0f, 0f, 0.2f, 0f, 0f
                    , rootWidth, rootHeight, 0xB21E1E1E.toInt(), false))
        }

        videoFragment = VideoFragment(bravebexContext)
        // The video list starts one row down and is one row shorter than the panel. For a panel 10
        // tall, it is 7 tall and begins at 3.
        ControlsBuilder.setBaseProperties(videoFragment, centerX, rowHeight, 0f, 0.5f, 0f, rootWidth, rootHeight - rowHeight)
        videoFragment.setEmotions(isTrending, activeTags)
        videoFragment.searchText = ""
        addControl(videoFragment)

        searchFragment = SearchFragment(bravebexContext)
        ControlsBuilder.setBaseProperties(searchFragment, centerX, 0f, -0.2f, 0.5f, 0f, rootWidth, rowHeight)
        searchFragment.apply {
            searchClickListener = this@RemoteVideoFragment
            textListener = this@RemoteVideoFragment
            onCollapseListener = this@RemoteVideoFragment
            animationDuration = 400
        }
        addControl(searchFragment)

        filterFragment = FilterFragment(bravebexContext)
        // The filter bar has a fixed width of 20, not the panel width, but uses the same position
        // and row height as the search box.
        ControlsBuilder.setBaseProperties(filterFragment, centerX, 0f, -0.2f, 0.5f, 0f, 20f, rowHeight)
        filterFragment.apply {
            animationDuration = 400
            alpha = 1f
        }
        addControl(filterFragment)
        filterFragment.setActive(7, isTrending)
        filterFragment.setOnFilterListener(this)

        // The panel starts with the search box collapsed. This is done last, after every child
        // exists and its listeners are set.
        searchFragment.collapse(true)
    }

    /**
     * Forwards list-state events straight to the video list.
     */
    fun onEvent(event: RemoteVideoListStateChangedEvent) {
        videoFragment.onEvent(event)
    }

    override fun onSearchTextChange(text: String) {
        videoFragment.searchText = text

        val bundle = Bundle()
        bundle.putString("FragmentId", "Center")
        bundle.putString("Action", "Search")
        bundle.putString("SearchText", text)
        eventBus.post(ActionTrackerEvent("VR_Main_ScreenAction", bundle))

        // An empty search also collapses the search box, which returns the row to the filter bar.
        if (TextUtils.isEmpty(text)) searchFragment.collapse(false)
    }

    /**
     * Stores the new filter state so it is kept with the panel, and applies it to the video list
     * before posting the tracking event. The selected tags are logged as one string joined with
     * ";", so the tags a and b are logged as "a;b".
     */
    override fun onFilterChanged(isTrending: Boolean, activeTags: ArrayList<String>) {
        this.isTrending = isTrending
        this.activeTags = activeTags
        videoFragment.setEmotions(isTrending, this.activeTags)

        val bundle = Bundle()
        bundle.putString("FragmentId", "Center")
        bundle.putString("Action", "ClickFilter")
        bundle.putBoolean("IsTrending", isTrending)
        bundle.putString("SelectedFilters", this.activeTags.joinToString(";"))
        eventBus.post(ActionTrackerEvent("VR_Main_ScreenAction", bundle))
    }
}
