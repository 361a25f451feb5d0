/*
 * Shows remote video descriptions in a three-by-three paged grid and lets callers swap a tile's
 * image later. bindControl fills and shows a reused VideoViewControl, records its inner view by
 * position, and applies any override URL stored in imageUrls. unbindControl drops that record and
 * blanks the control. changeImage always stores the URL, so a position bound later picks it up,
 * and it also applies the URL at once if that position is bound. clearImages drops all records and
 * overrides.
 */
package com.bravebex.main.adapters

import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.controls.menus.AnimationPageMenuAdapter
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.ParentProvider
import com.bravebex.main.R
import com.bravebex.main.interfaces.IVideoAdapterListener
import com.bravebex.remote.services.data.RemoteVideoItemDescription
import com.bravebex.video.components.ImageLoaderByViewId

import java.util.LinkedHashMap

public class VideoAdapter(bravebexContext: BravebexContext,
                          parent: ParentProvider,
                          val listener: IVideoAdapterListener?) : AnimationPageMenuAdapter<VideoViewControl>(parent) {

    private val context: BravebexContext = bravebexContext
    public var items: List<RemoteVideoItemDescription> = ArrayList()
    private val imageLoader: ImageLoaderByViewId = ImageLoaderByViewId(context.resourcesManager, R.id.icon)
    /**
     * Maps each position to the view last bound there, so changeImage can update visible items.
     * Entries are removed when their view is unbound, or by clearImages.
     */
    private val viewControls: MutableMap<Int, ViewControl> = LinkedHashMap()
    /**
     * Override image URLs by position. Unbinding does not remove them, so they persist until
     * clearImages is called.
     */
    private val imageUrls: MutableMap<Int, String> = LinkedHashMap()

    public fun changeImage(position: Int, image: String) {
        imageUrls.put(position, image);
        if (viewControls.containsKey(position)) {
            imageLoader.requestImage(viewControls.get(position)!!, image);
        }
    }

    public fun clearImages() {
        viewControls.clear();
        imageUrls.clear();
    }

    override fun getCount(): Int = items.size
    public fun getBravebexContext(): BravebexContext = context
    override fun getColumns(): Int = 3
    override fun getRows(): Int = 3

    override fun removeControl(control: VideoViewControl) {
    }

    override fun unbindControl(control: VideoViewControl) {
        // Removal goes by identity of the inner view, since the control does not know its
        // position. Every position mapped to this view is dropped.
        viewControls.values.removeAll { it === control.getView() }
        control.setVisible(false)
        control.setAlpha(0f)
        control.clear()
        control.getView().setAlpha(0f)
        control.progressbar.setAlpha(0f)
    }

    override fun bindControl(control: VideoViewControl, position: Int, index: Int) {
        control.setVisible(true)
        control.setAlpha(1f)
        control.getView().setAlpha(1f)
        control.setDescription(items[position])
        // With no listener, a click does nothing. items[position] is read at click time, so the
        // callback follows the current list.
        control.getView().setOnClickListener(object : OnControlClick {
            override fun click(clickedControl: Control?) {
                listener?.onVideoItemClicked(items[position])
            }

        })
        // The item's own icon is requested first and any override is requested after it, e.g.
        // changeImage(4, u) followed by binding position 4 requests the icon and then u.
        imageLoader.requestImage(control.getView(), items[position].icon);
        viewControls.put(position, control.getView())
        if (imageUrls.containsKey(position)) {
            imageLoader.requestImage(control.getView(), imageUrls.get(position)!!)
        }
    }

    override fun createControl(width: Float, height: Float): VideoViewControl {
        val control = VideoViewControl(context)
        control.setSize(width, height)
        control.setPivot(0.5f, 0.5f)
        control.setVisible(false)
        control.setAlpha(0f)
        return control
    }
}
