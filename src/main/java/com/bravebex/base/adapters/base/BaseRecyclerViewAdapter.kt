/*
 * Lays out a scrolling list as header rows, then the data items, then footer rows, and maps each
 * adapter position to one of those three groups. Headers and footers are separate row objects that
 * create and bind their own holders. The data items are left to subclasses through getItemType,
 * createItemViewHolder and bindItem. View types are offset by a header or footer base so the three
 * groups can be told apart. When attached to a grid or staggered layout, header and footer rows
 * span the full width.
 */
package com.bravebex.base.adapters.base

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import android.view.View
import android.view.ViewGroup

abstract class BaseRecyclerViewAdapter<T> : RecyclerView.Adapter<BaseRecyclerViewAdapter.BaseViewHolder>() {

    companion object {
        /**
         * Item view type used when a subclass does not override getItemType, so every data item
         * shares one holder kind.
         */
        private const val NO_ITEM_TYPE: Short = 0

        // Header view types start at MASK_HEADER, footer view types at MASK_FOOTER
        private const val MASK_HEADER = 0x8000
        /**
         * A header of type 3 gets view type 0x8003, and a footer of type 2 gets 0xffff + 2 =
         * 65537. Item types are Shorts, so non-negative ones stay below MASK_HEADER.
         */
        private const val MASK_FOOTER = 0xffff
    }

    protected var recyclerView: RecyclerView? = null

    var headers: ArrayList<IRecycleViewItem> = ArrayList()
    var footers: ArrayList<IRecycleViewItem> = ArrayList()
    /**
     * Assigning a new list redraws every row, including headers and footers, rather than diffing.
     */
    open var items: List<T>  = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    open val realItemCount: Int
        get() = items.size

    private val headerAndItemCount: Int
        get() = headers.size + realItemCount

    /**
     * Undoes the offset from getItemViewType, so view type 0x8003 gives back header type 3.
     */
    private fun toHeaderViewType(headerType: Int): Short {
        return (headerType - MASK_HEADER).toShort()
    }

    private fun isHeaderViewType(type: Int): Boolean {
        return type in MASK_HEADER until MASK_FOOTER
    }

    private fun toFooterViewType(footerType: Int): Short {
        return (footerType - MASK_FOOTER).toShort()
    }

    private fun isFooterViewType(viewType: Int): Boolean {
        return viewType in MASK_FOOTER..98301
    }

    private val isStaggeredLayout: Boolean
        get() = recyclerView?.layoutManager is StaggeredGridLayoutManager

    /**
     * Header index and adapter position are the same, because headers come first.
     */
    fun notifyHeaderChanged(position: Int = 0) {
        notifyItemChanged(position)
    }

    fun notifyFooterChanged(position: Int = 0) {
        // Turns a footer index into an adapter position by skipping all headers and items.
        notifyItemChanged(headerAndItemCount + position)
    }

    fun addHeader(header: IRecycleViewItem) {
        headers.add(header)
        notifyItemInserted(headers.size - 1)
    }

    fun addHeader(position: Int, header: IRecycleViewItem) {
        headers.add(position, header)
        notifyItemInserted(position)
    }

    fun addHeaders(headersList: List<IRecycleViewItem>) {
        this.headers.addAll(headersList)
        // The range starts at the old header count, which is just after the previous last header.
        notifyItemRangeInserted(this.headers.size - headersList.size, headersList.size)
    }

    fun removeHeader(header: IRecycleViewItem) {
        removeHeaderAt(headers.indexOf(header))
    }

    fun removeHeaderAt(position: Int) {
        if (position in 0 until headers.size) {
            headers.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun isHeader(position: Int): Boolean {
        return position in 0 until headers.size
    }

    fun addFooter(footer: IRecycleViewItem) {
        footers.add(footer)
        // This is read after the add, so itemCount - 1 is the new footer's position.
        notifyItemInserted(itemCount - 1)
    }

    fun addFooter(position: Int, footer: IRecycleViewItem) {
        footers.add(position, footer)
        notifyItemInserted(headerAndItemCount + position)
    }

    fun addFooters(footersList: List<IRecycleViewItem>) {
        this.footers.addAll(footersList)
        notifyItemRangeInserted(itemCount - footersList.size, footersList.size)
    }

    fun removeFooter(footer: IRecycleViewItem) {
        removeFooterAt(footers.indexOf(footer))
    }

    fun removeFooterAt(position: Int) {
        if (position in 0 until footers.size) {
            // Uses the footer's adapter position, which is counted past headers and items.
            notifyItemRemoved(headerAndItemCount + position)
            footers.removeAt(position)
        }
    }

    fun isFooter(position: Int): Boolean {
        return position in headerAndItemCount until headerAndItemCount + footers.size
    }

    final override fun getItemCount(): Int {
        return headers.size + realItemCount + footers.size
    }

    /**
     * Converts a data-item index to an adapter position. With 2 headers, item 0 sits at position
     * 2. getRealPosition does the reverse.
     */
    open fun getItemPosition(position: Int): Int {
        return position + headers.size
    }

    open fun getRealPosition(position: Int): Int {
        return position - headers.size
    }

    fun notifyHeaderMoved(fromPosition: Int, toPosition: Int) {
        if (isHeader(fromPosition) && isHeader(toPosition)) {
            notifyItemMoved(fromPosition, toPosition)
        }
    }

    fun notifyFooterMoved(fromPosition: Int, toPosition: Int) {
        if (isFooter(fromPosition) && isFooter(toPosition)) {
            notifyItemMoved(fromPosition, toPosition)
        }
    }

    fun notifyRealItemChanged(position: Int) {
        notifyItemChanged(getItemPosition(position))
    }

    /**
     * Example: with 2 headers, 3 items and 1 footer, positions 0–1 are headers, 2–4 go to
     * getItemType(0..2), and position 5 is footer 0.
     */
    final override fun getItemViewType(position: Int): Int {
        return when {
            isHeader(position) -> headers[position].type + MASK_HEADER
            isFooter(position) -> footers[position - headerAndItemCount].type + MASK_FOOTER
            else -> getItemType(position - headers.size).toInt()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView

        (recyclerView.layoutManager as? GridLayoutManager)?.run {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val viewType = getItemViewType(position)
                    return if (isHeaderViewType(viewType) || isFooterViewType(viewType)) {
                        this@run.spanCount
                    } else {
                        1
                    }
                }
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    final override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val type = getItemViewType(position)
        when {
            isHeaderViewType(type) || isFooterViewType(type) -> {
                // A staggered grid has no span lookup, so these rows are made full-span through
                // their layout params when they are bound.
                if (isStaggeredLayout) {
                    val layoutParams = StaggeredGridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.isFullSpan = true
                    viewHolder.itemView.layoutParams = layoutParams
                }
            }
        }
        when {
            // Headers are indexed by position directly. Footers subtract the header and item
            // count, and data items subtract the header count.
            isHeaderViewType(type) -> headers[position].bind(viewHolder)
            isFooterViewType(type) -> footers[position - headerAndItemCount].bind(viewHolder)
            else -> bindItem(viewHolder, position - headers.size)
        }
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when {
            isHeaderViewType(viewType) -> {
                // Only the type is known here. The first header with that type builds the holder,
                // so headers sharing a type must accept each other's holders. If no header
                // matches, the first header is used, which throws when the list is empty.
                val headerType = toHeaderViewType(viewType)
                (headers.firstOrNull { it.type == headerType } ?: headers.first()).createViewHolder(parent)
            }
            isFooterViewType(viewType) -> {
                val footerType = toFooterViewType(viewType)
                (footers.firstOrNull { it.type == footerType } ?: footers.first()).createViewHolder(parent)
            }
            else -> createItemViewHolder(parent, viewType.toShort())
        }
    }

    /**
     * Override this to give data items several holder kinds. The position passed in is a data-item
     * index, not an adapter position.
     */
    open fun getItemType(position: Int): Short {
        return NO_ITEM_TYPE
    }

    abstract fun bindItem(holder: BaseViewHolder, position: Int)

    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Short): BaseViewHolder

    open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
