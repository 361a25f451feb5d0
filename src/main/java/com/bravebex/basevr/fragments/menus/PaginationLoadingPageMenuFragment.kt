package com.bravebex.basevr.fragments.menus

import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.utils.FdLog
import kotlin.math.ceil
import kotlin.math.max

/**
 * Extends [LoadingPageMenuFragment] with pagination configuration.
 *
 * NOTE! This fragment is for showing one page of items with possibility
 * to download next one page of items if it need
 */
open class PaginationLoadingPageMenuFragment<Item, ItemFragment : Control>(
    bravebexContext: BravebexContext
) :
    LoadingPageMenuFragment<ItemFragment>(bravebexContext) {

    /**
     * Total items size
     */
    var totalSize = 0

    /**
     * Size of requested data
     */
    private var requestedSize = 0

    /**
     * Interface for request items listener
     */
    interface onRequestItemsListener {
        /**
         * pageIndex is 1-based and count is the page size requested.
         */
        fun onRequestItems(pageIndex: Int, count: Int)
    }

    /**
     * Handler for [onRequestItemsListener]
     */
    var listener: onRequestItemsListener? = null

    /**
     * Switches between paged loading of items and the base pagination
     */
    var paginationEnabled = true

    /**
     * Current page index
     */
    var indexPage = 1

    /**
     * List of current items
     */
    var items: ArrayList<Item> = ArrayList()

    /**
     * Page size of loading items.
     * Default value is 45
     */
    private var pageSize = 45

    fun setPageSize(size: Int) {
        if (pageSize != size) {
            pageSize = size
            // clear() resets indexPage to 1, so a size change past page 1 reloads from the first
            // page.
            if (indexPage != 1) {
                clear()
                requestWithPageIndex(indexPage)
            }
        }
    }

    /**
     * Check if we need to request next page
     *
     * @return positive value if need the next page
     */
    private fun checkVisibility(): Int {
        // Counts items neither loaded nor in flight and is never negative. For example, total 100
        // with 45 requested and 45 loaded gives 10.
        return max(0, totalSize - (requestedSize + items.size))
    }

    /**
     * Add [items] to internal items' list
     * and decrement [requestedSize] on [items] size
     *
     * @param pageIndex is the index of appended page
     */
    fun addItems(pageIndex: Int, items: List<Item>) {
        requestedSize -= items.size
        for (i in items.indices) {
            // Pages are 1-based, so page 2 at size 45 starts at index 45. Existing slots are
            // overwritten. add(index) throws if index exceeds size, so pages must arrive in order.
            val index = (pageIndex - 1) * pageSize + i
            if (this.items.size > index) {
                this.items[index] = items[i]
            } else {
                this.items.add(index, items[i])
            }
        }
    }

    /**
     * Clear items and [indexPage] to the initial state
     */
    fun clear() {
        totalSize = 0
        requestedSize = 0
        indexPage = 1
        items = ArrayList()
    }

    /**
     * Check if we need to request the next page
     *
     * @return boolean which will not be non-false if we need
     * to request the next page
     */
    fun isNeedRequest(): Boolean {
        if (checkVisibility() > 0) {
            // Rows and columns default to 1 with no adapter. For example, 45 items at 3x3 fill 5
            // menu pages, so the request fires once fewer than 5 remain.
            return menu.pagesCount - menu.pageIndex <
                    pageSize / ((adapter?.getRows() ?: 1) * (adapter?.getColumns() ?: 1))
        }
        return false
    }

    override fun nextPage() {
        if (paginationEnabled) {
            if (FdLog.isAvailable()) {
                FdLog.d(TAG, "total size = $totalSize")
                FdLog.d(TAG, "requested size = $requestedSize")
                FdLog.d(TAG, "items size = ${items.size}")
                FdLog.d(TAG, "menu page index = ${menu.pageIndex}")
                FdLog.d(TAG, "menu page count = ${menu.pagesCount}")
            }
            // Moves only if the next window starts before totalSize. Moving past the loaded items
            // shows the loading state and hides next until data arrives.
            if (menu.index + menu.visibleItems < totalSize) {
                menu.index += menu.visibleItems
                updatePageButtons()
                updatePagesDots()
                if (menu.index >= (adapter?.getCount() ?: 0)) {
                    status = STATUS_LOADING
                    update()
                    nextButton.setTargetAlpha(0.0f)
                }
            }
            if (isNeedRequest()) {
                // Advanced before the call, so indexPage names the newest requested page.
                indexPage += 1
                requestItems(
                    indexPage,
                    pageSize
                )
            }
        } else {
            super.nextPage()
        }
    }

    override fun prevPage() {
        super.prevPage()
        // Earlier pages already hold items, so stepping back out of the loading state restores
        // loaded.
        if (paginationEnabled && status == STATUS_LOADING) {
            status = STATUS_LOADED
            update()
            nextButton.setTargetAlpha(1.0f)
        }
    }

    /**
     * Request all items of page with the passed [pageIndex]
     */
    fun requestWithPageIndex(pageIndex: Int) {
        // With pagination off, indexPage stays 1 but the request still uses pageIndex.
        indexPage = if (paginationEnabled) pageIndex else 1
        status = STATUS_LOADING
        requestItems(pageIndex, pageSize)
    }

    override fun updatePageButtons() {
        if (paginationEnabled) {
            val count = adapter?.getCount() ?: 0
            val countGreaterThenZero = count > 0

            prevButton.setTargetAlpha(
                if (countGreaterThenZero && menu.index > 0) 1.0f else 0.0f
            )

            // Hidden when there are no items, or when the window reaches the end and nothing is
            // left unrequested.
            nextButton.setTargetAlpha(
                if (!countGreaterThenZero ||
                    (menu.index + menu.visibleItems >= count) && checkVisibility() <= 0
                )
                    0.0f
                else
                    1.0f
            )
        } else {
            super.updatePageButtons()
        }
    }

    override fun updatePagesDots() {
        if (paginationEnabled) {
            // Dots follow totalSize, not loaded items. For example, 100 items at 3x3 give
            // ceil(100/9) = 12.
            pageDotsControl.setCount(
                if (paginationEnabled)
                    ceil(totalSize.toDouble() / ((adapter?.getRows() ?: 1)
                            * (adapter?.getColumns() ?: 1)).toDouble()).toInt()
                else
                    menu.pagesCount

            )
            pageDotsControl.setIndex(menu.pageIndex)
        } else {
            super.updatePagesDots()
        }
    }

    private fun requestItems(pageIndex: Int, count: Int) {
        // Incremented before the listener runs, so an addItems call made inside it nets the count
        // back down.
        requestedSize += count
        listener?.onRequestItems(pageIndex, count)
    }

    companion object {
        private val TAG = PaginationLoadingPageMenuFragment::class.java.simpleName
    }
}
