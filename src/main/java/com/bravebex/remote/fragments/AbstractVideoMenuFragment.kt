/*
 * Shows a paged grid of video items, with a status label, page dots and left and right arrow
 * buttons; subclasses supply the grid size, the item controls, the loading and the click handling.
 * init lays out every control and creates an adapter that feeds videoItems into the
 * AbstractPageMenuControl, which binds, shows and hides the item controls. Arrow clicks
 * (rate-limited) and touchpad swipes move a whole page, and each move refreshes the arrows and
 * dots. update() turns status into label text and sets isUpdateButtons, so the next onUpdate
 * refreshes the arrows and dots; init must run before onStart because these paths use lateinit
 * controls.
 */
package com.bravebex.remote.fragments

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.LayoutInflater

import com.bravebex.basevr.controls.ButtonControl
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.PageDotsControl
import com.bravebex.basevr.controls.RectangleControl
import com.bravebex.basevr.controls.TextboxControl
import com.bravebex.basevr.controls.menus.AbstractPageMenuControl
import com.bravebex.basevr.controls.menus.AbstractPageMenuControl.AbstractPageMenuAdapter
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.gestures.TouchpadSwipeDetector
import com.bravebex.basevr.utils.FdLog
import com.bravebex.video.R

/**
 * ItemFragment must accept ItemDescription, so the adapter can pass each videoItems entry straight
 * to bind.
 */
abstract class AbstractVideoMenuFragment<ItemDescription, ItemFragment : AbstractVideoItemFragment<in ItemDescription>>
    (
    bravebexContext: BravebexContext) : FrameLayout(bravebexContext) {

    /**
     * Decoded in init and recycled in dismiss, unless it has already been recycled.
     */
    protected var previewBitmap: Bitmap? = null

    private lateinit var prevButton: ButtonControl
    private lateinit var nextButton: ButtonControl
    private lateinit var pageDotsControl: PageDotsControl
    protected var dotsY: Float = 0.toFloat()
    /**
     * Also sets the top offset of the menu: topPadding = dotSize + 0.4, so 0.5 puts the grid 0.9
     * below the top.
     */
    protected var dotSize: Float = 0.5f
    protected var cellPadding: Float = 0.toFloat()
    /**
     * If this is still 0 when init runs, it becomes the vertical centre of the area below
     * topPadding; a non-zero value set before init is kept. For example, height 10 gives 0.9 + 9.1
     * / 2 = 5.45.
     */
    var arrowsY: Float = 0.toFloat()
    /**
     * 0 means no arrow page change yet, so the first arrow click always passes the timeout check.
     */
    protected var lastPageChangeTime: Long = 0
    protected var isActive: Boolean = false
    /**
     * Set by update() and consumed by the next onUpdate, which refreshes the dots and arrows once.
     */
    protected var isUpdateButtons: Boolean = false

    protected lateinit var adapter: AbstractPageMenuAdapter<ItemFragment>
    protected lateinit var background: RectangleControl
    protected var status: Int = 0
    protected lateinit var emptyLabel: TextboxControl
    protected lateinit var menu: AbstractPageMenuControl<ItemFragment>
    /**
     * The adapter's count is this list's size, and onStart loads items only while it is empty.
     */
    protected var videoItems: List<ItemDescription> = mutableListOf()

    protected val inflater: LayoutInflater
    abstract fun getColumns(): Int
    abstract fun getRows(): Int
    private val arrowSize = 1.5f

    /**
     * String resources shown by update() for the loaded and failed states; subclasses can replace
     * them.
     */
    protected var textEmpty = R.string.video_result_list_empty
    protected var errorEmpty = R.string.video_error_loading_video

    init {
        // Handed to every item control made in createControl.
        inflater = LayoutInflater.from(resourcesManager.context)
    }

    protected abstract fun loadItems()

    abstract fun createItemControl(): ItemFragment

    abstract fun onListItemClicked(item: ItemDescription)

    // uid 0 is the left (previous page) arrow, uid 1 the right (next page) arrow
    private fun onPageButtonClick(control: Control) {
        // This is the id passed to createButton in init: 0 for prevButton and 1 for nextButton.
        val buttonId = control.uid.toInt()
        when (buttonId) {
            0 -> {
                // A click counts only when more than CHANGE_PAGE_TIMEOUT has passed since the last
                // accepted one; after a change at 1000 ms, a click at 1400 is ignored and one at
                // 1501 is accepted. The timestamp is stamped even when prevPage finds nothing to
                // do.
                if (lastPageChangeTime == 0L || lastPageChangeTime + CHANGE_PAGE_TIMEOUT < System.currentTimeMillis()) {
                    prevPage()
                    lastPageChangeTime = System.currentTimeMillis()
                }
            }
            1 -> if (lastPageChangeTime == 0L || lastPageChangeTime + CHANGE_PAGE_TIMEOUT < System.currentTimeMillis()) {
                nextPage()
                lastPageChangeTime = System.currentTimeMillis()
            }
        }
    }

    private fun nextPage() {
        // Moves forward a whole page only if a further item exists; with 6 visible and 14 items
        // the index goes 0, 6, 12 and then stops, because 18 is not below 14.
        if (menu.index + menu.visibleItems < adapter.count) {
            menu.setIndex(menu.index + menu.visibleItems)
            updateVideoPageButtons()
            updateVideoPagesDots()
        }
    }

    private fun prevPage() {
        if (menu.index > 0) {
            // Clamped at 0, so index 4 with 6 visible goes back to 0.
            menu.setIndex(Math.max(0, menu.index - menu.visibleItems))
            updateVideoPageButtons()
            updateVideoPagesDots()
        }
    }

    protected fun createVideoAdapter(): AbstractPageMenuAdapter<ItemFragment> {
        return object : AbstractPageMenuAdapter<ItemFragment> {
            override fun getColumns(): Int {
                return this@AbstractVideoMenuFragment.getColumns()
            }

            override fun getCount(): Int {
                return this@AbstractVideoMenuFragment.videoItems.size
            }

            override fun getRows(): Int {
                return this@AbstractVideoMenuFragment.getRows()
            }

            /**
             * position indexes videoItems; the click listener is replaced on every bind, so a
             * click reports the item the control shows now.
             */
            override fun bindControl(control: ItemFragment?, position: Int, index: Int) {
                control!!.bind(videoItems[position], index)
                control.setOnClickListener(object : OnControlClick {
                    override fun click(control: Control?) {
                        onListItemClicked(videoItems[position])
                    }

                })
            }

            override fun removeControl(control: ItemFragment?) {}

            /**
             * New controls start hidden and disabled while transparent, until the menu shows them.
             */
            override fun createControl(width: Float, height: Float): ItemFragment? {
                val control = createItemControl()
                if (control != null) {
                    control.setSize(width, height)
                    control.inflater = inflater
                    control.setVisible(false)
                    control.setDisableWhenTransparent(true)
                }
                return control
            }

            override fun hideControl(control: ItemFragment?, index: Int, targetX: Float, targetY: Float, direction: Int) {
                // Grid cell from the slot index; with 3 columns, index 7 is row 2, column 1.
                val columns = getColumns()
                val row = index / columns
                val column = index % columns
                control!!.hide(targetX, targetY, row, column, index, direction, getColumns())
            }

            override fun showControl(control: ItemFragment?, index: Int, targetX: Float, targetY: Float, direction: Int) {
                val columns = getColumns()
                val row = index / columns
                val column = index % columns
                control!!.show(targetX, targetY, row, column, index, direction, getColumns())
            }

            override fun unbindControl(control: ItemFragment?) {
                control!!.unbind()
            }
        }
    }

    override fun dismiss() {
        // Failures while recycling are only logged, so super.dismiss() still runs.
        try {
            if (previewBitmap != null && !previewBitmap!!.isRecycled) {
                previewBitmap!!.recycle()
            }
        } catch (e: Exception) {
            FdLog.e(logTag, e)
        }

        super.dismiss()
    }

    override fun init() {
        super.init()
        previewBitmap = BitmapFactory.decodeResource(resourcesManager.resources, R.drawable.video_preview_icon)
        val width = (getWidth().toFloat())
        val height = getHeight().toFloat()
        val w2 = width / 2.0f
        val topPadding = dotSize + 0.4f
        adapter = createVideoAdapter()
        // One arrowSize is kept free at each side for the arrow buttons.
        val wWithoutArrows = width - arrowSize * 2
        val hWithoutFooter = height - topPadding

        if (arrowsY == 0f) {
            arrowsY = topPadding + hWithoutFooter / 2
        }

        // An invisible full-size layer; a click on it reloads and refreshes only in STATUS_FAILED,
        // and updateVideoPageButtons enables its clicks only in that state.
        background = ControlsBuilder.createRectangle(0f, 0f, 0.2f, 0f, 0.0f, width, height, Color.TRANSPARENT, 0, false, object : OnControlClick {
            override fun click(control: Control) {
                if (status == STATUS_FAILED) {
                    loadItems()
                    update()
                }
            }
        }, null)
        background.setDisableWhenTransparent(false)
        background.setAlpha(0.0f)
        addControl(background)

        // Centred horizontally at the arrows' height, where it shows the loading, empty or error
        // text.
        emptyLabel = ControlsBuilder.createTextboxControl(w2, arrowsY, 0.0f, 0.5f, 0.5f, width, 1.0f, Color.WHITE, 0, "")
        emptyLabel.setGravityCenter()
        addControl(emptyLabel)
        dotsY = dotSize / 2.0f
        val columns = getColumns()
        val rows = getRows()
        // Cell size after padding around every cell; for example, width 12 gives wWithoutArrows 9,
        // and with 3 columns and padding 0.3 xSpace = (9 - 1.2) / 3 = 2.6. Height 10 with 2 rows
        // gives ySpace = (9.1 - 0.9) / 2 = 4.1.
        val xSpace = (wWithoutArrows - (columns + 1) * cellPadding) / columns
        val ySpace = (hWithoutFooter - cellPadding * (rows + 1)) / rows
        menu = AbstractPageMenuControl<ItemFragment>(bravebexContext)
        ControlsBuilder.setBaseProperties(menu, w2, topPadding, 0.0f, 0.5f, 0.0f, wWithoutArrows, hWithoutFooter - cellPadding)
        menu.setItemPadding(cellPadding)
        menu.setCellSize(xSpace, ySpace)
        menu.setSortIndex(15)
        menu.setAdapter(adapter)
        // A left swipe goes to the next page and a right swipe to the previous one, with no
        // timeout; up and down return false and are left unhandled.
        menu.setSwipeListener(object : TouchpadSwipeDetector.TouchpadSwipeListener {
            override fun onSwipeLeft(): Boolean {
                FdLog.d(logTag, "onSwipeLeft")
                nextPage()
                return true
            }

            override fun onSwipeRight(): Boolean {
                FdLog.d(logTag, "onSwipeRight")
                prevPage()
                return true
            }

            override fun onSwipeUp(): Boolean {
                return false
            }

            override fun onSwipeDown(): Boolean {
                return false
            }
        })
        addControl(menu)

        pageDotsControl = PageDotsControl()
        ControlsBuilder.setBaseProperties(pageDotsControl, 0.0f, dotsY, 0.0f, 0.0f, 0.5f, width, dotSize)
        pageDotsControl.setActiveSprite(resourcesManager.getSprite("dot_active"))
        pageDotsControl.setNormalSprite(resourcesManager.getSprite("dot_inactive"))
        pageDotsControl.setSpace(0.5f)
        pageDotsControl.setSpriteSize(dotSize)
        addControl(pageDotsControl)

        val clickListener = object : OnControlClick {
            override fun click(control: Control) {
                this@AbstractVideoMenuFragment.onPageButtonClick(control)
            }
        }
        // Arrows start fully transparent; updateVideoPageButtons sets their targetAlpha. Sort
        // index 24 draws them above the menu's 15.
        prevButton = ControlsBuilder.createButton(0f, arrowsY, -0.2f, 0.0f, 0.5f, arrowSize, arrowSize, resourcesManager.getSprite("arrow_left_normal"), resourcesManager.getSprite("arrow_left_pressed"), 0, clickListener)
        prevButton.alpha = 0f
        prevButton.setSortIndex(24)
        addControl(prevButton)
        nextButton = ControlsBuilder.createButton(width, arrowsY, -0.2f, 1.0f, 0.5f, arrowSize, arrowSize, resourcesManager.getSprite("arrow_right_normal"), resourcesManager.getSprite("arrow_right_pressed"), 1, clickListener)
        nextButton.alpha = 0f
        nextButton.setSortIndex(24)
        addControl(nextButton)
        updateVideoPageButtons()
        updateVideoPagesDots()
        // The refresh has just run, so any pending flag is cleared.
        isUpdateButtons = false
    }

    override fun onStart() {
        super.onStart()
        isActive = true
        // Items already loaded are kept across restarts; update() then shows the label for the
        // current status.
        if (videoItems.isEmpty()) {
            loadItems()
        }
        update()
    }

    override fun onStop() {
        super.onStop()
        isActive = false
    }

    override fun onUpdate(timeMs: Long) {
        // Refreshes deferred from update() run here, on the frame loop.
        if (isUpdateButtons) {
            isUpdateButtons = false
            updateVideoPagesDots()
            updateVideoPageButtons()
        }
        super.onUpdate(timeMs)
    }

    protected fun update() {
        when (status) {
            // STATUS_NOT_AUTHORIZED and any unknown value also show the loading text; only the
            // loaded and failed states schedule a button refresh.
            STATUS_LOADING -> emptyLabel.text = resourcesManager.getString(R.string.video_loading)
            STATUS_LOADED -> {
                emptyLabel.text = resourcesManager.getString(textEmpty)
                isUpdateButtons = true
            }
            STATUS_FAILED -> {
                emptyLabel.text = resourcesManager.getString(errorEmpty)
                isUpdateButtons = true
            }
            STATUS_NOT_AUTHORIZED -> emptyLabel.text = resourcesManager.getString(R.string.video_loading)
            else -> emptyLabel.text = resourcesManager.getString(R.string.video_loading)
        }
        // The label hides only when loading succeeded with at least one item; an empty result
        // keeps textEmpty visible.
        emptyLabel.setAlpha(if (status == STATUS_LOADED && !videoItems.isEmpty()) 0f else 1f)
    }

    protected fun updateVideoPageButtons() {
        val itemsCount = adapter.count
        // Arrows appear only for a loaded, non-empty list; with index 6, 6 visible and 14 items,
        // both arrows show.
        val isCountOfPagesEnough = status == STATUS_LOADED && itemsCount > 0
        val hasPrevItems = menu.index > 0
        val hasNextItems = menu.index + menu.visibleItems < itemsCount
        prevButton.targetAlpha = if (isCountOfPagesEnough && hasPrevItems) 1f else 0f
        nextButton.targetAlpha = if (isCountOfPagesEnough && hasNextItems) 1f else 0f
        background.isClickable = status == STATUS_FAILED
    }

    protected fun updateVideoPagesDots() {
        // The page count and the current page come from the menu, so the dots follow both arrow
        // and swipe paging.
        pageDotsControl.count = menu.pagesCount
        pageDotsControl.index = menu.pageIndex
    }

    companion object {
        const val STATUS_LOADING = 0
        const val STATUS_LOADED = 1
        const val STATUS_FAILED = 2
        const val STATUS_NOT_AUTHORIZED = 3
        /**
         * Minimum gap, in milliseconds, between page changes made through the arrows.
         */
        protected val CHANGE_PAGE_TIMEOUT: Long = 500
        private val logTag = AbstractVideoMenuFragment::class.java.simpleName
    }
}
