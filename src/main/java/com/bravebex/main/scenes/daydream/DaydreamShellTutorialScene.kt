/*
 * Builds a four-page tutorial in which each page shows an info icon, a title, an illustration and
 * a grey description placed around the frame's center. Autoclick is switched on while the scene
 * runs, and the earlier setting is restored on stop. showPage keeps the local flag on only for the
 * first page. On finish, a non-empty tag is recorded as a true property.
 */
package com.bravebex.main.scenes.daydream

import android.graphics.BitmapFactory
import android.text.TextUtils
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.ImageControl
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.TutorialScene
import com.bravebex.main.R

class DaydreamShellTutorialScene(bravebexContext: BravebexContext) : TutorialScene(bravebexContext) {
    /**
     * Set through setTag, which keeps the tag here rather than passing it to the superclass.
     */
    private var tag2: String? = null
    /**
     * Autoclick setting captured in onStart and restored by onStop and by showPage for pages after
     * page 0.
     */
    private var autoclickWasEnabled = false

    override fun setTag(tag: String?) {
        tag2 = tag
    }

    override fun getPages(): Int = 4

    override fun fillPage(frameLayout: FrameLayout, page: Int) {
        when (page) {
            // Illustrations are 4 units tall, with the width taken from the image ratio: 4.0 ×
            // 0.695 = 2.78 here and 4.86 on page 2. Page numbers outside 0 to 3 add nothing.
            0 -> addIllustratedPage(frameLayout,
                R.drawable.main_daydream_click_illustration, 4.0f * 0.695f,
                4.0f,
                getString(R.string.main_daydream_tutorial_title_1),
                getString(R.string.main_daydream_tutorial_text_1))
            1 -> addIllustratedPage(frameLayout,
                R.drawable.main_daydream_recenter_illustration, 4.0f * 0.695f,
                4.0f,
                getString(R.string.main_daydream_tutorial_title_2),
                getString(R.string.main_daydream_tutorial_text_2))
            2 -> addIllustratedPage(frameLayout,
                R.drawable.main_daydream_colume_illustration, 4.0f * 1.215f,
                4.0f,
                getString(R.string.main_daydream_tutorial_title_3),
                getString(R.string.main_daydream_tutorial_text_3))
            3 -> addIllustratedPage(frameLayout,
                R.drawable.main_daydream_swipe_illustration, 4.0f * 0.695f,
                4.0f,
                getString(R.string.main_daydream_tutorial_title_4),
                getString(R.string.main_daydream_tutorial_text_4))
        }
    }

    private fun addIllustratedPage(layout: FrameLayout, illustrationRes: Int, illustrationWidth: Float, illustrationHeight: Float, titleText: String, descriptionText: String) {
        // The icon and title sit at fixed heights 2.0 and 4.0, while the illustration and
        // description are offset by -0.7 and +3.5 from the vertical center.
        val displayCenterX = layout.width / 2f
        val displayCenterY = layout.height / 2f

        // Add icon
        layout.addControl(ImageControl().apply {
            setPivot(0.5f, 0.5f)
            setSize(1.0f, 1.0f)
            setPosition(displayCenterX, 2.0f, 0.0f)
            setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.browser_tutorial_inform_icon))
        })

        // Add title text
        addText(layout, titleText, 1.3f, displayCenterX, 4.0f, 0xffFFffFF.toInt())

        // Add example image
        layout.addControl(ImageControl().apply {
            setPivot(0.5f, 0.5f)
            setSize(illustrationWidth, illustrationHeight)
            setPosition(displayCenterX, displayCenterY - 0.7f, 0.0f)
            setImageBitmap(BitmapFactory.decodeResource(resources, illustrationRes))
        })

        // Add description text
        addText(layout, descriptionText, 0.9f, displayCenterX, displayCenterY + 3.5f, 0xffCCCCCC.toInt())
    }

    override fun onStart() {
        super.onStart()

        // Remember the current autoclick value
        autoclickWasEnabled = isAutoclickEnabled

        // Enable tutorial autoclick
        isAutoclickEnabled = true
        resourcesManager.setAutoclick(true)
    }

    override fun onStop() {
        // Set the autoclick to previous value
        resourcesManager.setAutoclick(autoclickWasEnabled)
        isAutoclickEnabled = autoclickWasEnabled

        super.onStop()
    }

    override fun showPage(index: Int, direction: Int) {
        super.showPage(index, direction)

        // Page 0 only sets the local flag, while later pages also push the saved value to
        // resourcesManager.
        if (index == 0) {
            // Enable tutorial autoclick
            isAutoclickEnabled = true
        } else {
            // Set the autoclick to previous value
            resourcesManager.setAutoclick(autoclickWasEnabled)
            isAutoclickEnabled = autoclickWasEnabled
        }
    }

    override fun onFinish() {
        // Under DaydreamHomeScene this stores tutorial_shell as true, and a null or empty tag
        // skips the write.
        if (!TextUtils.isEmpty(tag2)) {
            resourcesManager.setProperty(tag2, true)
        }

        super.onFinish()
    }
}
