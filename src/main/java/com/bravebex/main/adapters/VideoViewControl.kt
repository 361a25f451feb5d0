/*
 * Builds one grid tile as a frame holding an inflated video item view and a ring progress bar,
 * both centered on the frame. init creates both children and must run before clear, getView or
 * setDescription, since they use the lateinit viewControl. setDescription fills the title and,
 * from the facebookScope payload, a small badge. clear restores the empty title, placeholder icon
 * and hidden badge so a reused tile shows nothing from its previous item.
 */
package com.bravebex.main.adapters

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bravebex.HtmlUtils
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.OnControlFocus
import com.bravebex.basevr.controls.ProgressbarDeterminateControl
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.main.R
import com.bravebex.remote.services.data.RemoteVideoItemDescription

class VideoViewControl(bravebexContext: BravebexContext) : FrameLayout(bravebexContext) {

    private val inflater = LayoutInflater.from(resourcesManager.getContext())
    private lateinit var viewControl: ViewControl
    lateinit var progressbar: ProgressbarDeterminateControl

    public fun clear() {
        (viewControl.findViewById(R.id.title) as TextView).setText("")
        (viewControl.findViewById(R.id.icon) as ImageView).setImageResource(R.drawable.main_preview_icon)
        (viewControl.findViewById(R.id.small_icon) as ImageView).setVisibility(View.GONE)
        viewControl.invalidateView()
    }

    public fun getView(): ViewControl = viewControl

    override fun init() {
        super.init()
        // Half the frame's size gives its center, where both children are placed with a centered
        // pivot.
        val x = width / 2f
        val y = height / 2f
        viewControl = ViewControl(bravebexContext)
        ControlsBuilder.setBaseProperties(viewControl, x, y, 0f, 0.5f, 0.5f, width.toFloat(), height.toFloat())
        viewControl?.setFixedSize(width.toFloat(), height.toFloat())
        viewControl?.setOnFocusListener(object : OnControlFocus {

            override fun onControlUnfocused(control: Control?) {
                control?.setTargetScale(1f)
            }

            // Focus scales the focused control to 1.05, i.e. 5 percent larger, and unfocus returns
            // it to 1.
            override fun onControlFocused(control: Control?) {
                control?.setTargetScale(1.05f)
            }
        })
        viewControl.setView(inflater.inflate(R.layout.main_video_item, null));
        // The inner view starts transparent. VideoAdapter raises its alpha to 1 when binding.
        viewControl.setAlpha(0f)
        addControl(viewControl);
        progressbar = ProgressbarDeterminateControl()
        // The progress bar is a fixed 3 by 3 whatever the tile size, and it starts at alpha 0.
        ControlsBuilder.setBaseProperties(progressbar, x, y, 0.1f, 0.5f, 0.5f, 3f, 3f)
        progressbar.setRingWidth(0.3f)
        progressbar.setVisibilityChecking(false)
        progressbar.setAlpha(0f)
        addControl(progressbar);
    }

    public fun setDescription(description: RemoteVideoItemDescription) {
        (viewControl.findViewById(R.id.title) as TextView).setText(HtmlUtils.fromHtmlToString(description.title))
        var facebookScope = description.payloads.getString("facebookScope", null)
        // Without this payload the badge is left untouched, so hiding a badge from an earlier item
        // depends on clear. A value outside the three cases shows the badge with its previous
        // image.
        if (facebookScope != null) {
            val ivSmall = viewControl.findViewById(R.id.small_icon) as ImageView
            ivSmall.setVisibility(View.VISIBLE)
            when (facebookScope) {
                "public" -> ivSmall.setImageResource(R.drawable.main_fb_scope_public)
                "friends" -> ivSmall.setImageResource(R.drawable.main_fb_scope_buddies)
                "private" -> ivSmall.setImageResource(R.drawable.main_fb_scope_only_me)
            }
        }
        viewControl.invalidateView()
    }
}
