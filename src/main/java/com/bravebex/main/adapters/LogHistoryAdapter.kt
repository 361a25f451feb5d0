/*
 * Feeds a paged menu with history entries in a layout it reports as one column by five rows. The
 * base class calls createControl to build hidden, fixed-size rows, then bindControl to fill a row
 * from items[position] and show it, and unbindControl to hide it again. Clicking a bound row
 * converts its entry into a RemoteVideoItemDescription and hands it to the listener.
 */
package com.bravebex.main.adapters

import android.os.Bundle

import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.menus.AnimationPageMenuAdapter
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.ParentProvider
import com.bravebex.main.interfaces.IVideoAdapterListener
import com.bravebex.networking.model.LogHistoryItem
import com.bravebex.remote.services.data.RemoteVideoItemDescription

public class LogHistoryAdapter(bravebexContext: BravebexContext,
                               parent: ParentProvider,
                               val listener: IVideoAdapterListener) : AnimationPageMenuAdapter<LogHistoryViewControl>(parent) {

    private val context: BravebexContext = bravebexContext
    /**
     * Positions passed to bindControl index this list directly, so it must hold at least
     * getCount() entries while binding. It starts empty, so nothing is bound until it is replaced.
     */
    public var items: List<LogHistoryItem> = ArrayList()

    override fun getCount(): Int = items.size
    public fun getBravebexContext(): BravebexContext = context

    override fun bindControl(control: LogHistoryViewControl, position: Int, index: Int) {
        val item = items[position]
        control.setItem(item)
        // The handler captures this item, so a reused control always reports the entry it was most
        // recently bound to.
        control.setOnClickListener(object : OnControlClick {
            override fun click(clickedControl: Control?) {
                val description = RemoteVideoItemDescription()
                description.schemeId = item.uid
                description.icon = item.icon
                description.title = item.title
                // Both payload lookups pass null as the fallback, so a missing key leaves the
                // field null.
                description.resourceType = item.payload.getString("resourceType", null)
                description.url = item.payload.getString("url", null)
                // payloads is set only when metaTags exist. Otherwise the description keeps
                // whatever value it was constructed with.
                if (item.metaTags != null) {
                    val bundle = Bundle(1)
                    bundle.putStringArray("metaTags", item.metaTags)
                    description.payloads = bundle
                }
                listener.onVideoItemClicked(description)
            }

        })
        control.setVisible(true)
    }

    override fun createControl(width: Float, height: Float): LogHistoryViewControl {
        val control = LogHistoryViewControl(context)
        ControlsBuilder.setBaseProperties(control, 0f, 0f, 0f, 0.5f, 0.5f, width, height)
        control.setFixedSize(width, height)
        control.setVisible(false)
        return control
    }

    override fun getColumns(): Int = 1

    override fun getRows(): Int = 5

    override fun removeControl(control: LogHistoryViewControl?) {

    }

    override fun unbindControl(control: LogHistoryViewControl) {
        control.setVisible(false)
    }
}
