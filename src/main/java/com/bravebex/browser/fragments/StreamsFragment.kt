/*
 * Shows up to nine http(s) stream entries as a one-column paged menu and reports clicks to a
 * listener. The add methods keep streamItems ordered oldest to newest, drop the oldest past the
 * cap, and call notifyDataSetChanged so the adapter rebinds. The adapter gives each cell an
 * inflated ViewControl and stores the cell's list index in its uid, which click reads back to find
 * the entry.
 */
package com.bravebex.browser.fragments

import android.view.LayoutInflater
import android.widget.TextView
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.OnControlFocus
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.controls.menus.AbstractPageMenuControl
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.browser.R

class StreamsFragment(bravebexContext: BravebexContext) :
    AbstractPageMenuControl<ViewControl>(bravebexContext), OnControlClick {

    interface StreamClickListener {
        fun onStreamClicked(url: String, title: String, schemeId: String?)
    }

    inner class StreamItem(
        var url: String,
        var title: String,
        var schemeId: String?
    )

    /**
     * Kept oldest first: every add path appends at the end and trims from index 0.
     */
    private val streamItems = ArrayList<StreamItem>()
    /**
     * The cap on entries, also used as the adapter's row count, so every entry fits in the single
     * column.
     */
    private val maxItems = 9

    var listener: StreamClickListener? = null

    override fun init() {
        super.init()

        setItemPadding(0.1f)
        adapter = createAdapter()
        setAutoCellSize()
    }

    override fun updateSize() {
        super.updateSize()

        setAutoCellSize()
        notifyDataSetInvalidated()
    }

    private fun isHttpUrl(url: String): Boolean {
        return url.startsWith("http://") || url.startsWith("https://")
    }

    /**
     * Returns true only when a new entry is added. A known URL is moved to the end, keeping its
     * old title and schemeId, and returns false; a non-http URL changes nothing.
     */
    fun addIfNew(url: String, title: String, schemeId: String?): Boolean {
        if (isHttpUrl(url)) {
            val item = streamItems.find { it.url == url }
            if (item != null) {
                streamItems.remove(item)
                streamItems.add(item)
                notifyDataSetChanged()
                return false
            } else {
                streamItems.add(StreamItem(url, title, schemeId))
                // Adding a tenth entry drops the oldest: 9 items plus one gives 10, so index 0 is
                // removed and 9 remain.
                if (streamItems.size > maxItems) {
                    streamItems.removeAt(0)
                }
                notifyDataSetChanged()
                return true
            }
        }
        return false
    }

    /**
     * Unlike addIfNew, this puts the new title and schemeId in place of the stored ones, and the
     * URL ends up last exactly once.
     */
    fun addOrReplace(url: String, title: String, schemeId: String?) {
        if (isHttpUrl(url)) {
            val item = StreamItem(url, title, schemeId)

            var i = 0
            while (i < streamItems.size) {
                if (streamItems[i].url == url) {
                    // A match already at the end is swapped in place, so the order stays the same,
                    // and the method returns.
                    if (i == streamItems.size - 1) {
                        if (streamItems[i] != item) {
                            streamItems[i] = item
                            notifyDataSetChanged()
                        }
                        return
                    } else {
                        // Earlier matches are removed, and continue skips i++ because the next
                        // item has shifted into slot i. For [A,B,A,C] with A, both A entries go
                        // and A is then appended, giving [B,C,A].
                        streamItems.removeAt(i)
                        continue
                    }
                }
                i++
            }

            streamItems.add(item)
            if (streamItems.size > maxItems) {
                streamItems.removeAt(0)
            }
            notifyDataSetChanged()
        }
    }

    fun clear() {
        if (!streamItems.isEmpty()) {
            streamItems.clear()
            notifyDataSetChanged()
        }
    }

    /**
     * Always clears and notifies, even when the URL is rejected and the list stays empty.
     */
    fun clearAndAdd(url: String, title: String, schemeId: String?) {
        streamItems.clear()
        if (isHttpUrl(url)) {
            val item = StreamItem(url, title, schemeId)
            streamItems.add(item)
        }
        notifyDataSetChanged()
    }

    /**
     * Does nothing without a listener; the control's uid holds the list index set in bindControl.
     */
    override fun click(clickedControl: Control) {
        listener?.let {
            val itemIndex = clickedControl.uid.toInt()
            val maxItemsIndex = streamItems.size
            // The bounds check guards against a uid that no longer fits after the list has shrunk.
            if (itemIndex >= 0 && maxItemsIndex > itemIndex) {
                val item = streamItems[itemIndex]
                it.onStreamClicked(item.url, item.title, item.schemeId)
            }
        }
    }

    private fun createAdapter(): AbstractPageMenuAdapter<ViewControl> {
        return (object : AbstractPageMenuAdapter<ViewControl> {
            override fun getCount(): Int {
                return streamItems.size
            }

            override fun getColumns(): Int {
                return 1
            }

            override fun getRows(): Int {
                return maxItems
            }

            override fun createControl(
                controlWidth: Float,
                controlHeight: Float
            ): ViewControl {
                val control = ViewControl(
                    bravebexContext
                )
                ControlsBuilder.setBaseProperties(
                    control,
                    0f,
                    0f,
                    0f,
                    0.5f,
                    0.5f,
                    controlWidth,
                    controlHeight
                )
                control.setFixedSize(controlWidth, controlHeight)
                // Focus toggles the pressed state as a highlight; the guards skip the redraw when
                // the state already matches.
                control.setOnFocusListener(object : OnControlFocus {
                    override fun onControlFocused(focusedControl: Control) {
                        if (!control.isPressed) {
                            control.isPressed = true
                            control.invalidateView()
                        }
                    }

                    override fun onControlUnfocused(unfocusedControl: Control) {
                        if (control.isPressed) {
                            control.isPressed = false
                            control.invalidateView()
                        }
                    }
                })

                val context = resourcesManager.context
                val view = LayoutInflater
                    .from(context)
                    .inflate(R.layout.browser_layout_stream, null)

                control.view = view
                // Every cell shares this fragment as its click handler, so click tells the cells
                // apart by uid.
                control.setOnClickListener(this@StreamsFragment)

                return control
            }

            override fun removeControl(control: ViewControl) {

            }

            override fun bindControl(
                control: ViewControl,
                position: Int,
                index: Int
            ) {
                // Reads the entry by index rather than position and stores that index in uid, so a
                // click maps back to this entry; titles wrap to at most two lines.
                val title = control.findViewById(R.id.title) as TextView
                title.text = streamItems[index].title
                title.maxLines = 2
                control.uid = index.toLong()
                control.invalidateView()
            }

            override fun unbindControl(control: ViewControl) {
                val title = control.findViewById(R.id.title) as TextView
                title.text = ""
                control.invalidateView()
            }

            override fun showControl(
                control: ViewControl,
                position: Int,
                targetX: Float,
                targetY: Float,
                direction: Int
            ) {
                // Showing and hiding only set alpha to 1 or 0; the target coordinates and
                // direction are unused, so no cell moves.
                control.alpha = 1f
            }

            override fun hideControl(
                control: ViewControl,
                position: Int,
                targetX: Float,
                targetY: Float,
                direction: Int
            ) {
                control.alpha = 0f
            }
        })
    }
}
