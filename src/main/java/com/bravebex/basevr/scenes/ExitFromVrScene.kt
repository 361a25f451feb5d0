/*
 * Shows a message scene that explains how to leave VR and offers a button that does it. fillPage
 * lays out an icon, a title that may span several lines, two side-by-side illustrations with
 * captions, and an exit button. Clicking the button calls exitFromVr, which posts an
 * ExitFromVrEvent carrying exitType on the default EventBus and then dismisses the scene. A single
 * back action, id 3, is offered through getActions, and onActionClicked routes it to onBack.
 */
package com.bravebex.basevr.scenes

import android.graphics.BitmapFactory
import android.text.TextUtils

import com.bravebex.basevr.R
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.ImageControl
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.OnControlFocus
import com.bravebex.basevr.controls.TextboxControl
import com.bravebex.basevr.events.ExitFromVrEvent
import com.bravebex.basevr.framework.ActionsScene
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.MessageScene

import de.greenrobot.event.EventBus

import java.util.ArrayList

class ExitFromVrScene(bravebexContext: BravebexContext) : MessageScene(bravebexContext) {
    /**
     * The action id 3 here must match the check in onActionClicked, or the back button would no
     * longer call onBack.
     */
    override fun getActions(): ArrayList<ActionsScene.ActionItem> = ArrayList<ActionsScene.ActionItem>().apply {
        add(ActionsScene.ActionItem(3,
                R.drawable.back_normal,
                R.drawable.back_pressed,
                getString(R.string.common_actionbar_back)
        ))
    }

    /**
     * Value carried by the ExitFromVrEvent. It can be reassigned at any point before exitFromVr
     * runs to change what is posted.
     */
    var exitType = 10002

    override fun onActionClicked(action: Int) {
        // The base handler runs first for every action, and id 3 then also goes back.
        super.onActionClicked(action)
        if (action == 3) {
            onBack()
        }
    }

    /**
     * Each line of text gets its own centred, auto-width text control, and the controls stack
     * downward by textSize per line. For example, "A\nB" at y 4 with size 1.3 produces controls at
     * y 4 and 5.3. TextUtils.split returns an empty array for an empty string, so empty text adds
     * no controls.
     */
    private fun addMultilineText(layout: FrameLayout, text: String, textSize: Float, x: Float, y: Float, color: Int) {
        var offsetY = y
        val lines = TextUtils.split(text, "\n")
        for (line in lines) {
            val textControl: TextboxControl = ControlsBuilder.createTextboxControl(x, offsetY, 0f, 0.5f, 0.5f, 0f, textSize, color, 10, line)
            textControl.setGravityCenter()
            textControl.setTextAutowidth(true)
            layout.addControl(textControl)
            offsetY += textSize
        }
    }

    override fun fillPage(frameLayout: FrameLayout) {
        val centerX = frameLayout.width / 2f
        // The illustrations sit at 60% of the height here, against the fixed title y of 4.
        val contentY = frameLayout.height * 0.6f

        val iconControl = ImageControl()
        ControlsBuilder.setBaseProperties(iconControl, centerX, 2f, 0f, 0.5f, 0.5f, 1f, 1f)
        val iconBitmap = BitmapFactory.decodeResource(resources, R.drawable.common_tutorial_inform_icon)
        iconControl.setImageBitmap(iconBitmap)
        frameLayout.addControl(iconControl)

        addMultilineText(
                frameLayout,
                resourcesManager.getString(R.string.common_scene_exit_vr_title),
                1.3f,
                centerX,
                4f,
                0xFFFFFFFF.toInt()
        )

        // Same quarter-width spacing as the tutorial scene: with a width of 10, the images sit at
        // x 3 and 7.
        val firstImageX = centerX - (frameLayout.width - 2f) / 4f
        val secondImageX = centerX + (frameLayout.width - 2f) / 4f

        val firstImageControl = ImageControl()
        ControlsBuilder.setBaseProperties(firstImageControl, firstImageX, contentY, 0f, 0.5f, 0.5f, 3f, 3f)
        firstImageControl.setSortIndex(10)
        val firstImageBitmap = BitmapFactory.decodeResource(resourcesManager.resources, R.drawable.common_tutorial_exit_vr_1)
        firstImageControl.setImageBitmap(firstImageBitmap)
        frameLayout.addControl(firstImageControl)

        // Captions start 3 units above the image centre, and captions with several lines grow
        // downward from there toward the image.
        addMultilineText(
                frameLayout,
                resourcesManager.getString(R.string.common_scene_exit_vr_message_1),
                0.7f,
                firstImageX,
                contentY - 3f,
                0xFFCCCCCC.toInt()
        )

        val secondImageControl = ImageControl()
        ControlsBuilder.setBaseProperties(secondImageControl, secondImageX, contentY, 0f, 0.5f, 0.5f, 3f, 3f)
        secondImageControl.setSortIndex(10)
        val secondImageBitmap = BitmapFactory.decodeResource(resourcesManager.resources, R.drawable.common_tutorial_exit_vr_2)
        secondImageControl.setImageBitmap(secondImageBitmap)
        frameLayout.addControl(secondImageControl)
        addMultilineText(
                frameLayout,
                resourcesManager.getString(R.string.common_scene_exit_vr_message_2),
                0.7f,
                secondImageX,
                contentY - 3f,
                0xFFCCCCCC.toInt()
        )

        // The button sits 4 units below the illustrations. It is sized from the scene's own width
        // and height (a quarter and 6 percent), not from frameLayout's dimensions.
        val exitButton = ControlsBuilder.createSimpleButton(
                bravebexContext,
                centerX,
                contentY + 4f,
                -0.1f,
                0.5f,
                0.5f,
                width * 0.25f,
                height * 0.06f,
                12f,
                0,
                0,
                resourcesManager.getString(R.string.common_exit_vr_button_title),
                R.drawable.button_orange_background,
                0,
                object : OnControlClick {
                    override fun click(control: Control) {
                        exitFromVr()
                    }
                },
                object : OnControlFocus {
                    // Focus enlarges the button to 110%, and losing focus returns it to normal
                    // scale.
                    override fun onControlFocused(control: Control) {
                        control.setTargetScale(1.1f)
                    }

                    override fun onControlUnfocused(control: Control) {
                        control.setTargetScale(1f)
                    }
                }
        )
        exitButton.setVisible(true)
        exitButton.setAlpha(1f)
        frameLayout.addControl(exitButton)
    }

    fun exitFromVr() {
        // The event is posted before dismiss, so subscribers receive exitType while this scene is
        // still shown.
        EventBus.getDefault().post(ExitFromVrEvent(exitType))
        dismiss()
    }
}
