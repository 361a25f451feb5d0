/*
 * Paged menu fragment that lays a centered text label over the menu to report loading, failure,
 * empty and not-authorized states kept in status. init builds the label and runs update once, and
 * callers then change status and call update again to refresh the label text and its visibility.
 * Unless status is loaded, the page buttons fade out instead of following the base pagination
 * logic.
 */
package com.bravebex.basevr.fragments.menus

import android.graphics.Color
import com.bravebex.basevr.R
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.TextboxControl
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.video.fragments.PageMenuFragment

/**
 * Extends [PageMenuFragment] with empty and loading states and no items
 */
open class LoadingPageMenuFragment<ItemFragment : Control>(bravebexContext: BravebexContext) :
    PageMenuFragment<ItemFragment>(bravebexContext) {
    var errorMessage = resourcesManager.getString(R.string.common_error_loading_menu_items)
    var emptyListMessage = resourcesManager.getString(R.string.common_empty_list_message)
    var loadingMessage = resourcesManager.getString(R.string.common_loading)
    var signInMessage = resourcesManager.getString(R.string.common_no_authorized_error)

    protected lateinit var emptyLabel: TextboxControl
    var status: Int = STATUS_LOADING

    override fun init() {
        super.init()
        val halfWidth = width / 2.0f
        val halfHeight = height / 2.0f
        emptyLabel = TextboxControl()
        emptyLabel.setSize(width, 1.0f)
        emptyLabel.setPivot(0.5f, 0.5f)
        emptyLabel.setPosition(halfWidth, halfHeight, 0.0f)
        emptyLabel.setGravityCenter()
        emptyLabel.setBackgroundColor(Color.TRANSPARENT)
        addControl(emptyLabel)
        // Applies the starting status, loading by default, to the new label; emptyLabel is
        // lateinit, so update must not run before this point.
        this.update()
    }

    override fun resetDataset() {
        menu.index = 0
        update()
    }

    open fun update() {
        notifyDatasetChanged()
        if (status == STATUS_LOADED) {
            emptyLabel.setText(emptyListMessage)
            isUpdateButtons = true
        } else if (status == STATUS_FAILED) {
            emptyLabel.setText(errorMessage)
            isUpdateButtons = true
        } else if (status == STATUS_LOADING) {
            emptyLabel.setText(loadingMessage)
        } else if (status == STATUS_NOT_AUTHORIZED) {
            emptyLabel.setText(signInMessage)
        } else {
            emptyLabel.setText(loadingMessage)
        }
        // The label hides only when status is loaded and the adapter is absent or has items;
        // loaded with 0 items keeps it visible with the empty-list message.
        emptyLabel.setAlpha(if (status == STATUS_LOADED && adapter.let { it == null || it.getCount() != 0 }) 0.0f else 1.0f)
    }

    /**
     * Navigation appears only once loaded; in every other status both arrows fade to transparent.
     */
    override fun updatePageButtons() {
        if (status == STATUS_LOADED) {
            super.updatePageButtons()
        } else {
            prevButton.setTargetAlpha(0.0f)
            nextButton.setTargetAlpha(0.0f)
        }
    }

    companion object {
        val STATUS_LOADING = 0
        val STATUS_LOADED = 1
        val STATUS_FAILED = 2
        val STATUS_NOT_AUTHORIZED = 3
    }
}
