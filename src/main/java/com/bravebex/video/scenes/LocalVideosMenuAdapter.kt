/*
 * Feeds local video entries into a paged grid menu, creating, binding and clearing ViewControl
 * cells on request. A cell's title comes from the entry's metadata when present. Otherwise the
 * file name is shown and metadata is requested through onMetadataRequiredListener. Controls
 * waiting for that answer are held in pendingControls by path until registerMetadata caches the
 * result and binds the title and thumbnail. unbindControl removes a recycled control from the
 * pending map so that late metadata cannot land on it.
 */
package com.bravebex.video.scenes

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.controls.menus.AbstractMenuAdapter
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.infrastructure.safe
import com.bravebex.video.R
import com.bravebex.video.components.CachedImageLoader
import com.bravebex.video.services.data.LocalVideoFileData
import com.bravebex.video.services.data.LocalVideoFileMetadata
import java.io.Closeable
import java.io.File

class LocalVideosMenuAdapter(
    val bravebexContext: BravebexContext,
    val videosList: ArrayList<LocalVideoFileData>,
    val itemClickCallback: (Int) -> Unit
) : AbstractMenuAdapter<ViewControl>, Closeable {
    companion object {
        val TAG = LocalVideosMenuAdapter::class.java.simpleName
    }

    /**
     * Called with a file path whenever a bound entry has no metadata and none is cached; the
     * answer is expected back through registerMetadata.
     */
    var onMetadataRequiredListener: ((pathToMedia: String) -> Unit)? = null
    /**
     * Holds one control per path; binding a second control for the same path replaces the first.
     */
    private val pendingControls = hashMapOf<String, ViewControl>()
    private val metadataCache = hashMapOf<String, LocalVideoFileMetadata>()
    private val inflater: LayoutInflater = LayoutInflater.from(bravebexContext.resourcesManager.context)
    private val imageLoader = CachedImageLoader()

    override fun getCount(): Int {
        return videosList.size
    }

    override fun getColumns(): Int {
        // Fixed at five columns, so the row count grows in steps of five items.
        return 5
    }

    override fun getRows(): Int {
        val count = getCount()
        // Rows scale with the count and stop at three: 3 videos give 1 row, 7 give 2, and 12 or
        // more give 3.
        return if (count > 10) 3 else if (count > 5) 2 else 1
    }

    /**
     * Caches the metadata for later binds and, if a control is waiting on this path, binds it now
     * and clears the wait.
     */
    fun registerMetadata(pathToMedia: String, metadata: LocalVideoFileMetadata) {
        metadataCache[pathToMedia] = metadata
        if (pendingControls.contains(pathToMedia)) {
            val control = pendingControls[pathToMedia]
            if (control != null) {
                bindMetadata(control, metadata)
                pendingControls.remove(pathToMedia)
            }
        }
    }

    override fun bindControl(viewControl: ViewControl?, position: Int) {
        viewControl ?: return

        videosList.getOrNull(position)?.let { videoFileData ->
            val averagePosition = position
            viewControl.setOnClickListener(object : OnControlClick {
                override fun click(control: Control) {
                    itemClickCallback(averagePosition)
                }
            })

            val metadata = videoFileData.metadata
            // Metadata on the entry supplies only the title here; no thumbnail is loaded on this
            // path.
            if (metadata != null) {
                (viewControl.findViewById(R.id.title) as TextView).text = metadata.title
            } else {
                (viewControl.findViewById(R.id.title) as TextView).text =
                    File(videoFileData.path).nameWithoutExtension

                // Only paths with no cached metadata trigger a request; cached metadata is applied
                // straight away, thumbnail included.
                if (!metadataCache.contains(videoFileData.path)) {
                    pendingControls[videoFileData.path] = viewControl
                    onMetadataRequiredListener?.invoke(videoFileData.path)
                } else {
                    metadataCache[videoFileData.path]?.let { metadata ->
                        bindMetadata(viewControl, metadata)
                    }
                }
            }

            viewControl.invalidateView()
            viewControl.isVisible = true
        }
    }

    private fun bindMetadata(viewControl: ViewControl, metadata: LocalVideoFileMetadata) {
        setTitleText(viewControl, metadata.title)
        loadThumbnail(viewControl, metadata.pathToTumbnail)
    }

    override fun createControl(width: Float, height: Float): ViewControl {
        return ViewControl(bravebexContext).apply {
            // New cells start fully transparent.
            alpha = 0.0f
            setPivot(0.5f, 0.5f)
            setFixedSize(width, height)
            view = inflater.inflate(R.layout.local_video_item, null)
        }
    }

    override fun removeControl(viewControl: ViewControl?) {

    }

    /**
     * Resets to the placeholder icon and hides the control. Any pending entry for it is dropped
     * from the map.
     */
    override fun unbindControl(viewControl: ViewControl?) {
        viewControl ?: return

        // Matched by identity, so any path still pointing at this control is dropped before the
        // control is reused for another item.
        pendingControls.values.removeAll { it === viewControl }

        setTitleText(viewControl, "")
        val drawable = viewControl.findViewById(R.id.icon) as ImageView
        // Restores the placeholder icon so that a stale thumbnail does not show when the control
        // is reused.
        drawable.setImageResource(R.drawable.video_preview_icon)
        viewControl.invalidateView()
        viewControl.isVisible = false
    }

    private fun loadThumbnail(viewControl: ViewControl, pathToThumbnail: String) {
        safe {
            // The callback puts the loaded bitmap in the icon, redraws and makes the control
            // visible again.
            imageLoader.loadImage(pathToThumbnail) { bitmap ->
                val drawable = viewControl.findViewById(R.id.icon) as ImageView
                drawable.setImageBitmap(bitmap)
                viewControl.invalidateView()
                viewControl.isVisible = true
            }
        }
    }

    private fun setTitleText(viewControl: ViewControl, text: String) {
        val textView = viewControl.findViewById(R.id.title) as TextView
        textView.text = text
    }

    override fun close() {
    }
}
