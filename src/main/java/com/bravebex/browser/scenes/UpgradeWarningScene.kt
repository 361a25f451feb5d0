/*
 * Shows a message page asking the user to subscribe, with a title, a description, a button and one
 * back action. fillPage stacks the text lines from the top with addText and puts the button near
 * the bottom. The button posts ChromiumSubscriptionRequestEvent on the default EventBus and
 * dismisses the scene.
 */
package com.bravebex.browser.scenes

import android.text.TextUtils

import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.framework.ActionsScene
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.MessageScene
import com.bravebex.browser.R
import com.bravebex.browser.events.ChromiumSubscriptionRequestEvent

import de.greenrobot.event.EventBus

import java.util.ArrayList

class UpgradeWarningScene(bravebexContext: BravebexContext) : MessageScene(bravebexContext) {

    /**
     * Splits the text on newlines and adds one centred, auto-width textbox per line, moving down
     * by textSize each time. It returns the y below the last line: a two-line title at y 2 with
     * size 1.3 gives lines at 2 and 3.3 and returns 4.6.
     */
    private fun addText(frameLayout: FrameLayout, titleText: String, textSize: Float, x: Float, y: Float, color: Int): Float {
        var y = y
        val titleLines = TextUtils.split(titleText, "\n")
        for (lineTitle in titleLines) {
            val title = ControlsBuilder.createTextboxControl(x,
                    y, 0f, 0.5f, 0.5f, 0f, textSize, color, 10, lineTitle)
            title.setGravityCenter()
            title.setTextAutowidth(true)
            frameLayout.addControl(title)
            y += textSize
        }

        return y
    }

    private fun exitFromVr() {
        val event = ChromiumSubscriptionRequestEvent()
        // Posts on EventBus.getDefault(), so only subscribers registered on the default bus
        // receive the request.
        EventBus.getDefault().post(event)
        dismiss()
    }

    override fun fillPage(frameLayout: FrameLayout) {
        val centerX = frameLayout.width / 2f

        // The description starts at the y returned for the title, so a title with more lines
        // pushes it down.
        var nextY = addText(frameLayout, resourcesManager.getString(R.string.browser_upgrade_dialogue_title), 1.3f, centerX, 2f, 0xFFFFFFFF.toInt())

        addText(frameLayout, resourcesManager.getString(R.string.browser_upgrade_dialogue_description), 1.2f, centerX, nextY, 0xFFCCCCCC.toInt())

        // Centred horizontally and placed 2 units above the frame's bottom edge.
        val button = ControlsBuilder.createSimpleButton(bravebexContext, centerX, frameLayout.height - 2f, -0.1f, 0.5f, 0.5f, 8f, 1.4f, 18f, 0, 0, resourcesManager.getString(R.string.browser_subscribe_pro_button), R.drawable.button_orange_background, 0, OnControlClick { control -> exitFromVr() }, null)
        button.isVisible = true
        button.alpha = 1f
        frameLayout.addControl(button)
    }

    override fun getActions(): ArrayList<ActionsScene.ActionItem> {
            val actions = ArrayList<ActionsScene.ActionItem>()
            actions.add(ActionsScene.ActionItem(ACTION_CLOSE, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.common_actionbar_back)))
            return actions
        }

    override fun onActionClicked(action: Int) {
        super.onActionClicked(action)

        when (action) {
            // ACTION_CLOSE is the only action offered, so it is the only case handled.
            ACTION_CLOSE -> onBack()
        }
    }

    override fun onCreate() {
        // The size is set before super.onCreate, so the base creation already sees 18 by 10.
        setSize(18f, 10f)
        super.onCreate()
    }

    companion object {
        private const val ACTION_CLOSE = 3
    }
}
