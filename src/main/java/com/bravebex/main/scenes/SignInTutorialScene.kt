/*
 * Builds a one-page tutorial for sign-in with a single back action. The page holds a warning icon,
 * a gray pretitle and a white title stacked at fixed y values, then three images with captions
 * placed in a row around the frame's center. addImageWithText sizes and places each image and puts
 * its caption below it using the shared addText helper.
 */
package com.bravebex.main.scenes

import android.graphics.BitmapFactory
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.ImageControl
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.TutorialScene
import com.bravebex.main.R

class SignInTutorialScene(bravebexContext: BravebexContext) : TutorialScene(bravebexContext) {

    override fun getActions(): ArrayList<ActionItem> {
        val actions = ArrayList<ActionItem>()

        // Action id 0 is the only action offered.
        actions.add(ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed, resourcesManager.getString(R.string.common_actionbar_back)))

        return actions
    }

    /**
     * With one page, fillPage ignores the page index and always draws page 1.
     */
    override fun getPages(): Int {
        return 1
    }

    override fun fillPage(frameLayout: FrameLayout, page: Int) {
        fillPage1(frameLayout)
    }

    private fun fillPage1(frameLayout: FrameLayout) {
        // Center coordinates are half the frame's width and height, in the frame's own units.
        val centerX = frameLayout.width/ 2.0f
        val centerY = frameLayout.height/ 2.0f


        val warning = ImageControl()
        warning.setPivot(0.5f, 0.5f)
        warning.setSize(1f, 1f)
        // The warning icon sits at y 2, above the text that starts at y 4.
        warning.setPosition(
            centerX,
            2.0f,
            0.0f
        )
        @Suppress("DEPRECATION")
        warning.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.browser_tutorial_warning_icon))
        frameLayout.addControl(warning)

        // Running y position for the text lines: 2, then 4 for the pretitle, then 5 for the title.
        var layoutHeight = 2.0f

        layoutHeight += 2.0f
        // 0xFF808080 is too large for an Int literal, so it is a Long; toInt keeps the ARGB bits.
        addText(frameLayout, getString(R.string.main_signin_tutorial_pretitle), 1.3f, centerX, layoutHeight, 0xFF808080.toInt())
        layoutHeight += 1.0f
        addText(frameLayout, getString(R.string.main_signin_tutorial_title), 1.3f, centerX, layoutHeight, 0xFFFFFFFF.toInt())

        // The three columns are 5 units apart on the same row; for a 20 by 16 frame they land at x
        // 5, 10 and 15, y 9.
        addImageWithText(frameLayout, centerX - 5f, centerY + 1.0f, R.drawable.main_signin_tutorial_left, getString(R.string.main_signin_tutorial_message_left))
        addImageWithText(frameLayout, centerX, centerY + 1.0f, R.drawable.main_signin_tutorial_center, getString(R.string.main_signin_tutorial_message_center))
        addImageWithText(frameLayout, centerX + 5f, centerY + 1.0f, R.drawable.main_signin_tutorial_right, getString(R.string.main_signin_tutorial_message_right))
    }

    /**
     * Places a 3 by 3 image centered on (x, y) and its caption 2 units further along y, just past
     * the image's half height of 1.5.
     */
    private fun addImageWithText(layout: FrameLayout, x: Float, y: Float, drawable: Int, text: String) {
        val imageControl = ImageControl()
        imageControl.setPivot(0.5f, 0.5f)
        imageControl.setSize(3.0f, 3.0f)
        imageControl.setPosition(x, y, 0.0f)
        @Suppress("DEPRECATION")
        imageControl.setImageBitmap(BitmapFactory.decodeResource(resources, drawable))
        layout.addControl(imageControl)
        addText(layout, text, 0.8f, x, y + 2.0f, 0xFFFFFFFF.toInt())
    }

}
