/*
 * Provides a base screen that shows a paged list of remote videos below a header strip. init()
 * builds an invisible background and a PaginationLoadingPageMenuFragment over the same area, and
 * registers for sticky events. Page requests from the menu go to the subclass's menuRequest(), and
 * the subclass's update() runs on each start and after a retry. requestId is reset to -1 on
 * dismiss and stop. Clicking an item opens an article viewer for "text" items and a video player
 * for everything else.
 */
package com.bravebex.main.fragments.video

import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.RectangleControl
import com.bravebex.basevr.fragments.menus.LoadingPageMenuFragment
import com.bravebex.basevr.fragments.menus.PaginationLoadingPageMenuFragment
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.browser.scenes.ChromiumArticleViewerScene
import com.bravebex.main.R
import com.bravebex.main.adapters.VideoAdapter
import com.bravebex.main.adapters.VideoViewControl
import com.bravebex.main.interfaces.IVideoAdapterListener
import com.bravebex.remote.scenes.VideoPlayerScene
import com.bravebex.remote.services.data.RemoteVideoConstants
import com.bravebex.remote.services.data.RemoteVideoItemDescription

abstract class BaseVideoFragment(
    bravebexContext: BravebexContext
) : FrameLayout(bravebexContext), IVideoAdapterListener {

    /**
     * Created lazily on first access, which is the adapter assignment in init(); this fragment is
     * passed as the listener, so item clicks arrive at onVideoItemClicked.
     */
    protected val videoAdapter by lazy {
        VideoAdapter(bravebexContext, parent, this)
    }

    /**
     * -1 means no request is pending. dismiss() and onStop() reset it.
     */
    protected var requestId = -1
    protected lateinit var background: RectangleControl
    protected lateinit var menuFragment: PaginationLoadingPageMenuFragment<RemoteVideoItemDescription, VideoViewControl>

    /**
     * Read only in init(), so it must be set before init() runs. For example, a height of 10 and a
     * headerHeight of 2 give a background 8 high, moved down by 2.
     */
    var headerHeight: Float = 0f

    abstract fun update()

    abstract fun menuRequest(pageIndex: Int, count: Int)

    override fun dismiss() {
        requestId = -1
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
        super.dismiss()
    }

    /**
     * Returns 0 when there are no payloads or no "metaTags" string array; otherwise the mode is
     * combined from those tags.
     */
    protected open fun getMode(item: RemoteVideoItemDescription): Int =
            item.payloads?.getStringArray("metaTags")?.let {
                RemoteVideoConstants.getCombinedVideoMode(it)
            } ?: 0

    override fun init() {
        super.init()

        // The background covers the area below the header at z 0.2 with alpha 0; its click
        // listener is the only retry path shown.
        background = RectangleControl().apply {
            setDisableWhenTransparent(false)
            setSize(this@BaseVideoFragment.width, this@BaseVideoFragment.height - headerHeight)
            y += headerHeight
            z = 0.2f
            alpha = 0f
            setOnClickListener(object : OnControlClick {
                override fun click(control: Control?) {
                    // Clicks do nothing unless the last load failed; a retry requests the same
                    // page index again and then refreshes through update().
                    if (menuFragment.status == LoadingPageMenuFragment.STATUS_FAILED) {
                        menuFragment.requestWithPageIndex(menuFragment.indexPage)
                        update()
                    }
                }
            })
        }
        addControl(background)

        // The menu copies the background's size and y, so the background must already exist and be
        // positioned.
        menuFragment = PaginationLoadingPageMenuFragment<RemoteVideoItemDescription, VideoViewControl>(bravebexContext).apply {
            setSize(this@BaseVideoFragment.background.width, this@BaseVideoFragment.background.height)
            y = this@BaseVideoFragment.background.y
            adapter = videoAdapter
            setMenuPadding(0.2f, 1f, 0.2f, 1f)
            setVisible(true)
            emptyListMessage = resourcesManager.getString(R.string.main_result_list_empty)
            errorMessage = resourcesManager.getString(R.string.main_error_loading_video)
            signInMessage = resourcesManager.getString(R.string.main_error_not_authorized)
            listener = (object : PaginationLoadingPageMenuFragment.onRequestItemsListener {
                override fun onRequestItems(pageIndex: Int, count: Int) {
                    menuRequest(pageIndex, count)
                }
            })
        }

        addControl(menuFragment)

        // The check keeps a repeated init() from registering twice.
        if (!eventBus.isRegistered(this)) {
            eventBus.registerSticky(this)
        }
    }

    override fun onStart() {
        super.onStart()
        update()
    }

    override fun onStop() {
        requestId = -1
        super.onStop()
    }

    override fun onVideoItemClicked(item: RemoteVideoItemDescription) {
        // Only resourceType "text" opens the article viewer; null or any other value opens the
        // video player.
        sceneManager.show(
            if (item.resourceType == "text")
                ChromiumArticleViewerScene(bravebexContext)
                    .apply { this.article = item }
            else
                VideoPlayerScene(bravebexContext).apply {
                    this.videoDescription = item
                    this.mode = getMode(item)
                }
        )
    }
}
