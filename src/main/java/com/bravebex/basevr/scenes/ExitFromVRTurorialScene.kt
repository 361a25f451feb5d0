/*
 * Builds the single page of a tutorial on how to leave VR: an icon and a title at the top, then
 * two illustrations side by side, each with a caption above it. TutorialScene drives the page
 * through getPages and fillPage. When the tutorial ends, onFinish records a flag under
 * EXIT_FROM_VR_TUTORIAL and then lets the base class finish.
 */
package com.bravebex.basevr.scenes

import android.graphics.BitmapFactory

import com.bravebex.basevr.R
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.ImageControl
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.TutorialScene

class ExitFromVRTurorialScene(bravebexContext: BravebexContext) : TutorialScene(bravebexContext) {
    companion object {
        /**
         * Property key that onFinish sets to true through resourcesManager.
         */
        const val EXIT_FROM_VR_TUTORIAL = "EXIT_FROM_VR_TUTORIAL"
    }

    override fun getPages(): Int {
        return 1
    }

    private fun addTutorialContent(layout: FrameLayout) {
        // The illustrations sit at two thirds of the layout height, while the icon and title use
        // the fixed y values 2 and 4.
        val centerX = layout.width / 2f
        val contentY = layout.height * 0.66f

        val iconControl = ImageControl()
        ControlsBuilder.setBaseProperties(iconControl, centerX, 2f, 0f, 0.5f, 0.5f, 1f, 1f)
        val iconBitmap = BitmapFactory.decodeResource(resources, R.drawable.common_tutorial_inform_icon)
        iconControl.setImageBitmap(iconBitmap)
        layout.addControl(iconControl)

        addText(
                layout,
                resourcesManager.getString(R.string.common_tutorial_exit_vr_title),
                1.3f,
                centerX,
                4f,
                0xFFFFFFFF.toInt()
        )

        // Each illustration is centred a quarter of the width, less 2 units, away from the middle.
        // For a layout 10 wide, centerX is 5 and the offset is 2, which gives x values of 3 and 7.
        val firstImageX = centerX - (layout.width - 2f) / 4f
        val secondImageX = centerX + (layout.width - 2f) / 4f

        val firstImageControl = ImageControl()
        ControlsBuilder.setBaseProperties(firstImageControl, firstImageX, contentY, 0f, 0.5f, 0.5f, 3f, 3f)
        // Both illustrations get sort index 10, and the captions are given none here.
        firstImageControl.setSortIndex(10)
        val firstImageBitmap = BitmapFactory.decodeResource(resourcesManager.resources, R.drawable.common_tutorial_exit_vr_1)
        firstImageControl.setImageBitmap(firstImageBitmap)
        layout.addControl(firstImageControl)

        // The caption shares the image's x and sits 3 units above the image centre, in a dimmer
        // grey than the white title.
        addText(
                layout,
                resourcesManager.getString(R.string.common_tutorial_exit_vr_message_1),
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
        layout.addControl(secondImageControl)

        addText(
                layout,
                resourcesManager.getString(R.string.common_tutorial_exit_vr_message_2),
                0.7f,
                secondImageX,
                contentY - 3f,
                0xFFCCCCCC.toInt()
        )
    }

    /**
     * The page argument is ignored because getPages reports one page, so every call builds the
     * same content.
     */
    override fun fillPage(frameLayout: FrameLayout, page: Int) {
        addTutorialContent(frameLayout)
    }

    override fun onFinish() {
        // The flag is stored before super.onFinish, so it is already set when the base class
        // completes its finish.
        resourcesManager.setProperty(EXIT_FROM_VR_TUTORIAL, true)
        super.onFinish()
    }
}
