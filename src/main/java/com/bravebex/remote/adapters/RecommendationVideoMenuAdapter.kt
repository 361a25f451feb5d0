/*
 * Supplies a paged, animated menu grid with one control per recommended video and turns a click
 * into a video selection. The grid size is the row and column counts passed in, and `getCount`
 * follows whatever list is currently assigned to `items`. Each control is built once by
 * `createControl` with its layout and focus scaling. `bindControl` fills it with the title and
 * icon for a position and shows it. `unbindControl` clears it back to a placeholder and hides it.
 * A click copies the chosen item into a `RemoteVideoItemDescription` for the listener.
 */
package com.bravebex.remote.adapters

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import com.bravebex.HtmlUtils
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.OnControlFocus
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.controls.menus.AnimationPageMenuAdapter
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.ParentProvider
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.remote.fragments.OnRemoteVideoClickListener
import com.bravebex.remote.services.data.RemoteVideoItemDescription
import com.bravebex.video.R
import com.bravebex.video.components.ImageLoaderByViewId

class RecommendationVideoMenuAdapter(
    val bravebexContext: BravebexContext,
    parent: ParentProvider,
    val rowsNumber: Int,
    val columnsNumber: Int,
    val videoClickListener: OnRemoteVideoClickListener
) : AnimationPageMenuAdapter<ViewControl>(parent) {
    /**
     * Every image request is aimed at the view with id `icon` inside the control passed to
     * `requestImage`.
     */
    private val imageLoader = ImageLoaderByViewId(bravebexContext.resourcesManager, R.id.icon)
    var items: List<ResourceModel> = emptyList()

    override fun getColumns() = columnsNumber
    override fun getRows() = rowsNumber

    override fun getCount() = items.size

    override fun bindControl(control: ViewControl?, position: Int, adapterId: Int) {
        // This item is read before the null check on `control`, so a position outside `items`
        // throws even when no control is given.
        val recommendation = items[position]
        control?.apply {
            setOnClickListener(object : OnControlClick {
                override fun click(control: Control?) {
                    onListItemClicked(items[position])
                }
            })
            (findViewById(R.id.title) as TextView).text = HtmlUtils.fromHtmlToString(recommendation.title)
            imageLoader.requestImage(this, recommendation.icon)
            invalidateView()
            isVisible = true
        }
    }

    override fun unbindControl(control: ViewControl?) {
        control?.apply {
            (findViewById(R.id.title) as TextView).text = ""
            (findViewById(R.id.icon) as ImageView).setImageResource(R.drawable.video_preview_icon)
            invalidateView()
            isVisible = false
        }
    }

    override fun removeControl(control: ViewControl?) {

    }

    override fun createControl(itemWidth: Float, itemHeight: Float): ViewControl {
        return ViewControl(bravebexContext).apply {
            // A centred pivot makes the 1.05 focus scale grow the item evenly on all sides rather
            // than from a corner.
            setPivot(0.5f, 0.5f)
            setFixedSize(itemWidth, itemHeight)
            setSortIndex(500)
            setDisableWhenTransparent(true)
            isVisible = false
            view = LayoutInflater
                .from(bravebexContext.resourcesManager.context)
                .inflate(R.layout.recommendations_video_item, null)
            // Slightly enlarge the focused item
            setOnFocusListener(object : OnControlFocus {
                override fun onControlFocused(control: Control) {
                    // For example, an item created 200 wide by 120 high appears about 210 by 126
                    // while focused.
                    control.setScale(1.05f)
                }

                override fun onControlUnfocused(control: Control) {
                    control.setScale(1f)
                }
            })
        }

    }

    /**
     * Only the title, icon and schemeId are carried over, so the listener sees no other fields of
     * the resource.
     */
    fun onListItemClicked(listItem: ResourceModel) {
        videoClickListener.onRemoteVideoSelected(
            RemoteVideoItemDescription().apply {
                title = listItem.title
                icon = listItem.icon
                schemeId = listItem.schemeId
            }
        )
    }

}
