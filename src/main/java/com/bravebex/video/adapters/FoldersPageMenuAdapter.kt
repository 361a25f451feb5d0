/*
 * Groups local video files by folder and supplies one grid control per folder to an animated page
 * menu. Files arrive through addFile, addFiles or addFolder, and folderNameToContent maps each
 * folder name to its index in folders, which is also its menu position. Controls come from
 * createControl. bindControl fills a control with the folder name and a thumbnail loaded
 * asynchronously from the first file's metadata, and unbindControl resets it. Clicking a control
 * passes that folder's file list to folderClickListener.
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
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.ParentProvider
import com.bravebex.video.R
import com.bravebex.video.components.ImageLoaderByViewIdWithIcon
import com.bravebex.video.components.LocalVideoMetadataLoader
import com.bravebex.video.services.data.LocalVideoFileData
import com.bravebex.video.services.data.LocalVideoFileMetadata

import java.io.File

open class FoldersPageMenuAdapter(
    val bravebexContext: BravebexContext,
    parent: ParentProvider,
    val rowsNumber: Int,
    val columnsNumber: Int,
    val folderClickListener: (ArrayList<LocalVideoFileData>) -> Unit
) : AnimationPageMenuAdapter<ViewControl>(parent) {
    /**
     * Maps a folder name to its index in folders. Indices follow insertion order and stay stable
     * until clearFolders, because single entries are never removed.
     */
    private val folderNameToContent = HashMap<String, Int>()
    private val folders = ArrayList<ArrayList<LocalVideoFileData>>()
    private val imageLoader: ImageLoaderByViewIdWithIcon =
        ImageLoaderByViewIdWithIcon(bravebexContext.resourcesManager, R.id.icon, R.drawable.video_upload_folder_icon)
    /**
     * While this is null, bindControl loads no thumbnails.
     */
    var localVideoMetadataLoader: LocalVideoMetadataLoader? = null

    init {
        imageLoader.setIconProportions(0.1f, 0.3f, 0.5f, 0.9f)
    }

    /**
     * Appends to an existing folder's list or starts a new folder. For example, files in folders
     * A, B, A give two positions, and A holds two files.
     */
    fun addFile(file: LocalVideoFileData) {
        if (folderNameToContent.containsKey(file.folder)) {
            folders[folderNameToContent[file.folder]!!].add(file)
        } else {
            addFolder(file.folder, arrayListOf(file))
        }
    }

    fun addFiles(files: ArrayList<LocalVideoFileData>) {
        for (file in files) {
            addFile(file)
        }
    }

    /**
     * An existing name has its list replaced at the same position, so the grid order is kept; a
     * new name goes to the end.
     */
    fun addFolder(name: String, content: ArrayList<LocalVideoFileData>) {
        if (folderNameToContent.containsKey(name)) {
            folders[folderNameToContent[name]!!] = content
        } else {
            folders.add(content)
            folderNameToContent[name] = folders.size - 1

        }
    }

    /**
     * Both collections are cleared together so that no stored index points past the end of
     * folders.
     */
    fun clearFolders() {
        folderNameToContent.clear()
        folders.clear()
    }

    override fun bindControl(viewControl: ViewControl, position: Int, index: Int) {
        // The click listener below captures this list, so a click reports it even if addFolder
        // later replaces the entry.
        val videosList = folders[position]
        // The uid records which folder this control shows, for the thumbnail callback to check.
        viewControl.setUid(position.toLong())

        // An empty folder keeps whatever title and icon the control already shows.
        if (videosList.isNotEmpty()) {
            localVideoMetadataLoader?.loadMetadataForFile(videosList.first()) {
                // The control may have been rebound to another folder in the meantime
                if (viewControl.getUid() == position.toLong()) {
                    imageLoader.requestImage(viewControl, File(it.pathToTumbnail))
                }
            }

            // The title is the last path segment of the first file's folder; for example,
            // /sdcard/Movies/Trips gives Trips.
            val folderFile = File(videosList.first().folder)

            (viewControl.findViewById(R.id.title) as TextView).text = folderFile.name
        }

        viewControl.setOnClickListener(object : OnControlClick {
            override fun click(control: Control?) {
                folderClickListener(videosList)
            }
        })

        viewControl.invalidateView()
    }

    override fun createControl(width: Float, height: Float): ViewControl {
        val control = ViewControl(bravebexContext)

        ControlsBuilder.setBaseProperties(
            control,
            width / 2f,
            height / 2f,
            0f,
            0.5f,
            0.5f,
            width,
            height
        )

        control.setAlpha(1f)

        control.setFixedSize(width, height)

        control.setOnFocusListener(object : OnControlFocus {
            override fun onControlFocused(control: Control) {
                control.setScale(1.05f)
            }

            override fun onControlUnfocused(control: Control) {
                control.setScale(1f)
            }
        })

        // The layout is inflated without a parent. bindControl and unbindControl look up its
        // title, icon and duration views by id.
        control.setView(
            LayoutInflater.from(bravebexContext.resourcesManager.context)
                .inflate(
                    R.layout.file_video_item,
                    null
                )
        )

        return control
    }

    override fun getColumns(): Int = columnsNumber

    override fun getCount(): Int = folders.size

    override fun getRows(): Int = rowsNumber

    override fun removeControl(viewControl: ViewControl) {

    }

    /**
     * Restores the placeholder icon and clears the texts, so a reused control shows no stale
     * folder while it waits to be bound again.
     */
    override fun unbindControl(viewControl: ViewControl) {
        (viewControl.findViewById(R.id.title) as TextView).text = ""
        (viewControl.findViewById(R.id.icon) as ImageView).setImageResource(R.drawable.video_preview_icon)
        (viewControl.findViewById(R.id.duration) as TextView).text = ""

        viewControl.invalidateView()
    }

    /**
     * Replaces the matching file with a copy that carries the new metadata. The folder must
     * already be registered, and an unknown path is ignored.
     */
    fun updateDescriptionMetadata(folder: String, path: String, metadata: LocalVideoFileMetadata) {
        val videosList = folders[folderNameToContent[folder]!!]

        val index = videosList.indexOfFirst { it.path == path }

        if (index >= 0) {
            videosList[index] = videosList[index].copy(metadata = metadata)
        }
    }
}
