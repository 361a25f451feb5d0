/*
 * Lays out a paged menu panel with a row of page dots on top, an AbstractPageMenuControl grid
 * below it, and left and right arrow buttons at the sides, then pages the grid. Arrow clicks are
 * throttled by CHANGE_PAGE_TIMEOUT, while touchpad left and right swipes are not. Both paths call
 * nextPage or prevPage, which shift menu.index by visibleItems and then refresh arrow visibility
 * and the dots. The adapter, the padding and the size fields are read by init, so set them before
 * init runs.
 */
package com.bravebex.video.fragments

import android.graphics.RectF

import com.bravebex.basevr.controls.ButtonControl
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.PageDotsControl
import com.bravebex.basevr.controls.menus.AbstractPageMenuControl
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.gestures.TouchpadSwipeDetector
import com.bravebex.basevr.utils.FdLog

open class PageMenuFragment<ItemFragment : Control> (bravebexContext: BravebexContext) : FrameLayout(bravebexContext) {
    /**
     * Layout sizes and offsets are read only in init, so changing them later does not move
     * controls that are already built.
     */
    var arrowSize = 1.8f
    var arrowXOffset = 1.0f
    var arrowYOffset = 0.0f
    var dotSize = 0.5f
    var dotsY = 1.0f
    var itemPadding = 0.5f
    open var adapter: AbstractPageMenuControl.AbstractPageMenuAdapter<ItemFragment>? = null
    val menu: AbstractPageMenuControl<ItemFragment> by lazy { AbstractPageMenuControl<ItemFragment>(bravebexContext) }
    /**
     * These ids become the buttons' uid, and onArrowClick compares control.uid against them.
     */
    private val prevButtonId = 0
    private val nextButtonId = 1
    /**
     * A value of 0 means no arrow has changed the page yet, so the first click always goes
     * through.
     */
    protected var lastPageChangeTime: Long = 0
    /**
     * When true, the next onUpdate refreshes the dots and arrows once and then clears the flag.
     */
    protected var isUpdateButtons: Boolean = false
    protected lateinit var pageDotsControl: PageDotsControl
    protected lateinit var prevButton: ButtonControl
    protected lateinit var nextButton: ButtonControl
    protected var menuPadding = RectF()
    val menuHeight: Float
        get() = menu.height
    val menuWidth: Float
        get() = menu.width
    val menuCellHeight: Float
        get() = menu.cellHeight
    val menuCellWidth: Float
        get() = menu.cellWidth

    private fun onArrowClick(control: Control) {
        val id = control.uid.toInt()
        if (id == prevButtonId) {
            // With a 500 ms timeout, a click at t=1000 changes the page and stores 1000. A click
            // at t=1400 is ignored because 1500 < 1400 is false, and a click at t=1600 passes.
            if (lastPageChangeTime == 0L || lastPageChangeTime + CHANGE_PAGE_TIMEOUT < System.currentTimeMillis()) {
                prevPage()
                lastPageChangeTime = System.currentTimeMillis()
            }
        } else if (id == nextButtonId) {
            if (lastPageChangeTime == 0L || lastPageChangeTime + CHANGE_PAGE_TIMEOUT < System.currentTimeMillis()) {
                nextPage()
                lastPageChangeTime = System.currentTimeMillis()
            }
        }
    }

    override fun init() {
        super.init()

        val width = width
        val height = height
        val middleY = height / 2f

        // This is the left edge of the dots and the menu. With zero padding, arrowSize 1.8 and
        // offset 1.0 it is 2.8. For a width of 20, the panel width is then 20 - 2.8 - 0 - 2.8 =
        // 14.4.
        val buttonPadding = menuPadding.left + (arrowSize + arrowXOffset)
        val fileListPanelWidth = width - buttonPadding - menuPadding.right - (arrowSize + arrowXOffset)

        pageDotsControl = PageDotsControl()
        ControlsBuilder.setBaseProperties(pageDotsControl, buttonPadding, dotsY,
                0f, 0f, 0.5f, fileListPanelWidth, dotSize)
        pageDotsControl.setActiveSprite(resourcesManager.getSprite("dot_active"))
        pageDotsControl.setNormalSprite(resourcesManager.getSprite("dot_inactive"))
        pageDotsControl.setSpace(0.5f)
        pageDotsControl.setSpriteSize(dotSize)
        addControl(pageDotsControl)

        // The menu starts below the dots, so the dots must be positioned first.
        val fileListY = pageDotsControl.bottom + menuPadding.top
        val fileListHeight = height - fileListY - menuPadding.bottom
        ControlsBuilder.setBaseProperties(menu, buttonPadding, fileListY,
                0f, 0f, 0f, fileListPanelWidth, fileListHeight)
        menu.setItemPadding(itemPadding)
        // This throws if no adapter was set before init.
        menu.setAdapter(adapter!!)
        menu.setSwipeListener(object : TouchpadSwipeDetector.TouchpadSwipeListener {
            override fun onSwipeLeft(): Boolean {
                FdLog.d(tag, "onSwipeLeft")
                nextPage()
                return true
            }

            override fun onSwipeRight(): Boolean {
                FdLog.d(tag, "onSwipeRight")
                prevPage()
                return true
            }

            override fun onSwipeUp(): Boolean {
                // Returning false leaves vertical swipes unhandled.
                return false
            }

            override fun onSwipeDown(): Boolean {
                return false
            }
        })
        addControl(menu)

        prevButton = ControlsBuilder.createButton(arrowSize / 2 + arrowXOffset, middleY + arrowYOffset,
                -1f, 0.5f, 0.5f, arrowSize, arrowSize,
                resourcesManager.getSprite("arrow_left_normal"),
                resourcesManager.getSprite("arrow_left_pressed"),
                prevButtonId, OnControlClick { control -> onArrowClick(control) })
        // Both arrows start fully transparent, and updatePageButtons then sets a target alpha to
        // show them.
        prevButton.alpha = 0f
        addControl(prevButton)

        nextButton = ControlsBuilder.createButton(width - arrowSize / 2 - arrowXOffset, middleY + arrowYOffset,
                -1f, 0.5f, 0.5f, arrowSize, arrowSize,
                resourcesManager.getSprite("arrow_right_normal"),
                resourcesManager.getSprite("arrow_right_pressed"),
                nextButtonId, OnControlClick { control -> (onArrowClick(control)) })
        nextButton.alpha = 0f
        addControl(nextButton)

        updatePageButtons()
        updatePagesDots()

        // The flag is cleared because the refresh above already happened, so onUpdate does not
        // repeat it.
        isUpdateButtons = false
    }

    protected open fun nextPage() {
        // With index 0, visibleItems 6 and count 10, the check 0+6<10 passes and index becomes 6.
        // The next call fails because 12<10 is false. With a null adapter the count is 0 and the
        // page never advances.
        if (menu.index + menu.visibleItems < adapter?.count ?: 0) {
            menu.index += menu.visibleItems
            updatePageButtons()
            updatePagesDots()
        }
    }

    open fun notifyDatasetChanged() {
        menu.notifyDataSetChanged()
        updateControls()
    }

    override fun onUpdate(timeMs: Long) {
        if (isUpdateButtons) {
            isUpdateButtons = false
            updatePagesDots()
            updatePageButtons()
        }
        super.onUpdate(timeMs)
    }

    protected open fun prevPage() {
        if (menu.index > 0) {
            // The index is clamped at zero. From index 3 with visibleItems 6 it goes to max(0, -3)
            // = 0.
            menu.index = Math.max(0, menu.index - menu.visibleItems)
            updatePageButtons()
            updatePagesDots()
        }
    }

    open fun resetDataset() {
        // This returns to the first page before the data refresh.
        menu.index = 0
        notifyDatasetChanged()
    }

    fun setCellSize(width: Float, height: Float) {
        menu.setCellSize(width, height)
    }

    fun setMenuPadding(left: Float, top: Float, right: Float, bottom: Float) {
        menuPadding.set(left, top, right, bottom)
    }

    fun updateControls() {
        updatePageButtons()
        updatePagesDots()
    }

    protected open fun updatePageButtons() {
        val count = adapter?.count ?: 0
        val hasFiles = count > 0
        FdLog.d(tag, "updatePageButtons: " + hasFiles + "  count: " + count)
        prevButton.setTargetAlpha(if (hasFiles && menu.index > 0) 1.0f else 0.0f)
        // This uses the same condition as nextPage, so the next arrow is visible only when items
        // exist beyond the current page.
        nextButton.setTargetAlpha(if (hasFiles && menu.index + menu.visibleItems < count) 1.0f else 0.0f)
    }

    protected open fun updatePagesDots() {
        pageDotsControl.setCount(menu.pagesCount)
        pageDotsControl.setIndex(menu.pageIndex)
    }

    companion object {
        private val tag = PageMenuFragment::class.java.simpleName
        /**
         * The minimum gap in milliseconds between page changes made by the arrows.
         */
        protected val CHANGE_PAGE_TIMEOUT = 500L
    }
}
