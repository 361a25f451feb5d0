/*
 * Runs a two-page tutorial. The first page asks the user to pick a click mode from two images: one
 * reacts only to an explicit click, the other fires on autoclick. The second page shows the
 * activity panel. The chosen mode is kept in autoclicked while autoclick is forced on for the
 * choice page, and showPage, onStart and onStop switch between that forced mode and the saved
 * choice. onFinish marks the key passed through setTag as done.
 */
package com.bravebex.main.scenes

import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.TextUtils
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.ImageControl
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.TutorialScene
import com.bravebex.main.R

class ShellTutorialScene(bravebexContext: BravebexContext) : TutorialScene(bravebexContext) {
    /**
     * Holds the mode in force before the tutorial (set in onStart), then the mode picked on page
     * 0; it is applied on later pages and on stop.
     */
    private var autoclicked: Boolean = false

    /**
     * Preference key set to true on finish; a null or empty key skips that.
     */
    private var propertyKey: String? = null

    override fun setTag(value: String?) {
        propertyKey = value
    }

    override fun getPages(): Int = 2

    /**
     * Page 0 forces autoclick so the choice page works before a mode is chosen.
     */
    public override fun fillPage(page: FrameLayout, index: Int) {
        when (index) {
            0 -> {
                isAutoclickEnabled = true
                fillPage1(page)
            }

            1 -> fillPage2(page)
        }
    }

    /**
     * The page autoclicks but is not clickable, so only the two images react. The columns sit a
     * quarter of the inner width from the center: a width of 18 gives centerX 9 and offset 4, so
     * the images land at x 5 and 13, with captions 3 before and 2 after the center row.
     */
    private fun fillPage1(page: FrameLayout) {
        val centerX = page.width / 2f
        val pageCenterY = page.height / 2f
        page.setAutoClick(true)
        page.isClickable = false
        addText(page, resourcesManager.getString(R.string.main_tutorial_shell_page1_title_1),
                1.3f, centerX, 2.0f, Color.WHITE)

        val magnetX = centerX - (page.width - 2f) / 4f
        val noMagnetX = centerX + (page.width - 2f) / 4f

        // The trigger image has autoclick off, so it responds only to an explicit click and
        // records the non-autoclick mode.
        var control = ImageControl()
        control.setAutoClick(false)
        control.setOnClickListener(object : OnControlClick {
            override fun click(control: Control) {
                autoclicked = false
                nextPage()
            }

        })
        control.setPivot(0.5f, 0.5f)
        control.setSize(3.0f, 3.0f)
        control.setSortIndex(10)
        control.setPosition(magnetX, pageCenterY, 0.0f)
        control.setImageBitmap(BitmapFactory.decodeResource(resourcesManager.resources, R.drawable.main_tutorial_trigger))
        page.addControl(control)
        addText(page, resourcesManager.getString(R.string.main_tutorial_shell_page1_title_magnet), 0.7f, magnetX,
                pageCenterY - 3f, 0xFFCCCCCC.toInt())
        addText(page, resourcesManager.getString(R.string.main_tutorial_shell_page1_text_magnet), 0.7f, magnetX,
                pageCenterY + 2f, 0xFFCCCCCC.toInt())

        // The aim image autoclicks and records the autoclick mode.
        control = ImageControl()
        control.setSize(3.0f, 3.0f)
        control.setPivot(0.5f, 0.5f)
        control.setAutoClick(true)
        control.setSortIndex(10)
        control.setOnClickListener(object: OnControlClick {
            override fun click(control: Control) {
                autoclicked = true
                nextPage()
            }

        })
        control.setPosition(noMagnetX, pageCenterY, 0.0f)
        control.setImageBitmap(BitmapFactory.decodeResource(resourcesManager.resources, R.drawable.main_tutorial_aim))
        page.addControl(control)
        addText(page, resourcesManager.getString(R.string.main_tutorial_shell_page1_title_no_magnet), 0.7f, noMagnetX,
                pageCenterY - 3f, 0xFFCCCCCC.toInt())
        addText(page, resourcesManager.getString(R.string.main_tutorial_shell_page1_text_no_magnet), 0.7f, noMagnetX,
                pageCenterY + 2f, 0xFFCCCCCC.toInt())


    }

    /**
     * Stacks an icon, title, panel image and text down the center column.
     */
    private fun fillPage2(page: FrameLayout) {
        val pageCenterX = page.width / 2f
        val pageCenterY = page.height / 2f
        var control = ImageControl()
        control.setPivot(0.5f, 0.5f)
        control.setSize(1.0f, 1.0f)
        control.setPosition(pageCenterX, 2.0f, 0.0f)
        control.setImageBitmap(BitmapFactory.decodeResource(resourcesManager.resources, R.drawable.browser_tutorial_inform_icon))
        page.addControl(control)
        addText(page, resourcesManager.getString(R.string.main_tutorial_activity_panel_title), 1.3f, pageCenterX, 4f, Color.WHITE)
        control = ImageControl()
        control.setPivot(0.5f, 0.5f)
        control.setSize(5.0f, 5.0f)
        control.setPosition(pageCenterX, pageCenterY + 0.5f, 0.0f)
        control.setImageBitmap(BitmapFactory.decodeResource(resourcesManager.resources, R.drawable.browser_tutorial_activity_panel))
        page.addControl(control)
        addText(page, resourcesManager.getString(R.string.main_tutorial_activity_panel_text), 0.9f, pageCenterX, pageCenterY + 3.5f, 0xFFCCCCCC.toInt())
    }

    /**
     * Marks the tutorial as seen before the base class finishes.
     */
    override fun onFinish() {
        if (!TextUtils.isEmpty(propertyKey)) {
            resourcesManager.setProperty(propertyKey, true)
        }
        super.onFinish()
    }

    /**
     * Saves the mode in force so it is restored if no choice is made, then forces autoclick on.
     */
    override fun onStart() {
        super.onStart()
        autoclicked = isAutoclickEnabled
        isAutoclickEnabled = true
        resourcesManager.autoclick = true
    }

    /**
     * Applies autoclicked: the choice if one was made, otherwise the mode saved in onStart.
     */
    override fun onStop() {
        resourcesManager.autoclick = autoclicked
        isAutoclickEnabled = autoclicked
        super.onStop()
    }

    /**
     * Returning to page 0 forces autoclick again; any other page applies autoclicked, so the
     * choice takes effect from page 1.
     */
    override fun showPage(position: Int, offset: Int) {
        super.showPage(position, offset)
        if (position == 0) {
            isAutoclickEnabled = true
        } else {
            resourcesManager.autoclick = autoclicked
            isAutoclickEnabled = autoclicked
        }
    }
}
