/*
 * Fills a paged grid menu with local video files, one control per entry of items. bindControl uses
 * the x index as the item index and stores it as the control's uid. Items with metadata show
 * title, duration and thumbnail at once. Items without it show the file name, a zero duration and
 * the default icon, and ask localVideoMetadataLoader for metadata. The answer is applied only if
 * the control's uid still equals that index, and unbindControl resets the uid to -1 so late
 * answers are dropped.
 */
package com.bravebex.video.adapters

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.OnControlFocus
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.controls.menus.AnimationPageMenuAdapter
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.ParentProvider
import com.bravebex.video.R
import com.bravebex.video.components.ImageLoaderByViewId
import com.bravebex.video.components.LocalVideoMetadataLoader
import com.bravebex.video.services.data.LocalVideoFileData
import com.bravebex.video.services.data.LocalVideoFileMetadata
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class LocalVideoPageMenuAdapter(val bravebexContext: BravebexContext,
                                parent: ParentProvider,
                                val rowsNumber: Int,
                                val columnsNumber: Int,
                                val fileClickListener: (LocalVideoFileData) -> Unit)
    : AnimationPageMenuAdapter<ViewControl>(parent) {

    private val dateFormat = SimpleDateFormat("HH:mm:ss")
    /**
     * The argument goes straight into Date, which takes epoch milliseconds, and is printed in UTC
     * as hour-of-day, minutes and seconds. For example, 90000 gives 00:01:30 and 0 gives 00:00:00.
     * Values of a day or more wrap, because HH counts only up to 23.
     */
    fun convertDuration(seconds: Long): String {
        val d = Date(seconds)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat.format(d)
    }

    /**
     * Puts loaded thumbnails into the view with id R.id.icon inside each control.
     */
    private val imageLoader = ImageLoaderByViewId(bravebexContext.resourcesManager, R.id.icon)

    /**
     * When this is null, items without metadata keep the file name and default icon, and no
     * request is made.
     */
    var localVideoMetadataLoader: LocalVideoMetadataLoader? = null
    var items = arrayListOf<LocalVideoFileData>()

    override fun getColumns(): Int {
        return columnsNumber
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getRows(): Int {
        return rowsNumber
    }

    /**
     * Called from the metadata callback and from unbindControl. With null metadata it clears the
     * title to an empty string, shows the default icon and shows a duration of 00:00:00.
     */
    fun setMetadata(control: ViewControl, metadata: LocalVideoFileMetadata?) {
        (control.findViewById(R.id.title) as TextView).text = metadata?.title ?: ""

        if (metadata != null) {
            imageLoader.requestImage(control, File(metadata.pathToTumbnail))
        } else {
            (control.findViewById(R.id.icon) as ImageView).setImageResource(R.drawable.video_preview_icon)
        }

        (control.findViewById(R.id.duration) as TextView).text = convertDuration(metadata?.duration ?: 0)
        control.invalidateView()
        control.setVisible(true)
    }

    /**
     * Replaces only the first item whose path matches, with a copy carrying the new metadata. An
     * unknown path is ignored. No bound control is redrawn, so the change shows on the next bind.
     */
    fun updateDescriptionMetadata(path: String, metadata: LocalVideoFileMetadata) {
        val index: Int = this.items.indexOfFirst { it.path == path }
        if (index >= 0) {
            this.items[index] = this.items[index].copy(metadata = metadata)
        }
    }

    /**
     * Only x is used as the index into items; y is ignored. This assumes x is below items.size.
     */
    override fun bindControl(control: ViewControl, x: Int, y: Int) {
        val item = items[x]

        control.setUid(x.toLong())

        val actualMetadata = item.metadata
        if (actualMetadata != null) {
            (control.findViewById(R.id.title) as TextView).text = actualMetadata.title
            (control.findViewById(R.id.duration) as TextView).text = convertDuration(actualMetadata.duration)

            imageLoader.requestImage(control, File(actualMetadata.pathToTumbnail))
        } else {
            (control.findViewById(R.id.duration) as TextView).text = convertDuration(0)
            (control.findViewById(R.id.title) as TextView).text = File(item.path).name
            (control.findViewById(R.id.icon) as ImageView).setImageResource(R.drawable.video_preview_icon)

            // The callback can arrive after the control has been unbound or rebound. The uid check
            // below keeps stale metadata from overwriting another item.
            localVideoMetadataLoader?.loadMetadataForFile(item) {
                // The control may have been rebound to another item in the meantime
                if (control.getUid() == x.toLong()) {
                    setMetadata(control, it)
                }
            }
        }

        control.invalidateView()
        control.setVisible(true)

        // The listener reads items[x] at click time, not the item captured at bind. So metadata
        // stored later through updateDescriptionMetadata is passed to fileClickListener.
        control.setOnClickListener(object : OnControlClick {
            override fun click(control: Control?) {
                fileClickListener(items[x])
            }
        })
    }

    /**
     * The centre pivot makes the 1.05 focus scale grow the control evenly around its middle.
     */
    override fun createControl(width: Float, height: Float): ViewControl {
        val fileVideoControl = ViewControl(bravebexContext)

        fileVideoControl.setPivot(0.5f, 0.5f)

        fileVideoControl.setFixedSize(width, height)
        fileVideoControl.alpha = 1.0f
        fileVideoControl.setDisableWhenTransparent(true)

        fileVideoControl.setOnFocusListener(object : OnControlFocus {
            override fun onControlFocused(control: Control) {
                control.scale = 1.05f
            }

            override fun onControlUnfocused(control: Control) {
                control.scale = 1.0f
            }
        })

        fileVideoControl.setView(
                LayoutInflater.from(bravebexContext.resourcesManager.context).inflate(R.layout.file_video_item, null)
        )

        return fileVideoControl
    }

    override fun removeControl(control: ViewControl) {

    }

    /**
     * -1 never equals a valid index, so any metadata request still pending for this control is
     * ignored when it returns.
     */
    override fun unbindControl(control: ViewControl) {
        control.setUid(-1L)

        setMetadata(control, null)
    }
}
