/*
 * Extends the shared video player scene with a clickable promo banner placed above the player. The
 * banner inflates a layout and sets its background once inflated. It draws above lower-sorted
 * controls, and a click posts ShowExitFromVrEvent with code 1004 on the scene's event bus.
 */
package com.bravebex.main.scenes

import android.view.View
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.events.ShowExitFromVrEvent
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.main.R
import com.bravebex.remote.scenes.VideoPlayerSceneBase

class PromoVideoPlayerScene(bravebexContext: BravebexContext) : VideoPlayerSceneBase(bravebexContext) {
    private val promoControl = ViewControl(bravebexContext)

    override fun onCreate() {
        super.onCreate()

        // Raises the inherited controls fragment by one unit relative to the base layout.
        controlsFragment.y += 1

        val control = promoControl
        control.setLayoutId(R.layout.main_open_evry)
        control.setOnInflateListener(object : ViewControl.OnViewInflateListener {
            override fun OnViewInflated(view: View) {
                view.setBackgroundResource(R.drawable.main_open_evry)
                // The background is set after inflation, so the view is invalidated to make the
                // control redraw with it.
                control.invalidateView()
            }
        })
        // Sort index 100 orders the banner after controls with lower indices.
        control.setSortIndex(100)
        ControlsBuilder.setBaseProperties(promoControl, 0.0f, 6.35f, 0.0f, 0.5f, 0.0f, 12.0f, 1.0f)
        control.setOnClickListener(object : OnControlClick {
            override fun click(control: Control) {
                // Any click on the banner posts the same exit event with a fixed code.
                eventBus.post(ShowExitFromVrEvent(1004))
            }
        })
        addControl(promoControl)
    }
}
