/*
 * Arranges the menu's items on an arc centred on the layout. Each control is rotated and faded
 * according to its offset from the current position. Left and right arrow buttons step
 * targetParameter by one, and updateControls then hides whichever arrow has no item beyond it and
 * syncs the page dots. A title text box and the page dots sit above the items.
 */
package com.bravebex.main.fragments

import com.bravebex.basevr.controls.ButtonControl
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.PageDotsControl
import com.bravebex.basevr.controls.TextboxControl
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.utils.VrConstants
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

open class CircleAnimationMenu<TControl : Control>(bravebexContext: BravebexContext) : AbstractAnimationMenu<TControl>(bravebexContext) {
    /**
     * Angle in radians between neighbouring items; the default is 45 degrees.
     */
    var anglePerItem: Double = Math.PI / 4
    /**
     * Vertical offset of the title above the layout; the page dots sit at half of it.
     */
    var titleHeight = 4f

    var title: String = ""
        set(value) {
            // Writes straight to the text box, which exists from construction, so title can be set
            // before or after init.
            titleTextbox.text = value
            field = value
        }

    private val leftButton: ButtonControl = ButtonControl()
    private val rightButton: ButtonControl = ButtonControl()
    private val titleTextbox: TextboxControl = TextboxControl()
    private val pageDots = PageDotsControl()

    private fun updateControls() {
        leftButton.setVisible(true)
        rightButton.setVisible(true)

        // At the first item the left arrow hides, and at the last item the right arrow hides; a
        // single item hides both.
        if (targetParameter <= 0) {
            leftButton.setVisible(false)
        }
        if (targetParameter >= adapter.getCount() - 1) {
            rightButton.setVisible(false)
        }

        pageDots.index = targetParameter
        pageDots.count = adapter.getCount()
    }

    override fun init() {
        super.init()
        setVisibilityChecking(false)

        val fullWidth = width
        val fullHeight = height
        val xPos = fullWidth * 0.5f
        val yPos = fullHeight * 0.5f
        // Title and dots are centred horizontally above the layout, and the arrows sit 2 units
        // beyond the left and right edges at half height.
        ControlsBuilder.setBaseProperties(titleTextbox, xPos, -titleHeight, 0f, 0.5f, 0.5f, fullWidth, fullHeight * 0.2f)
        ControlsBuilder.setBaseProperties(pageDots, xPos, -titleHeight / 2f, 0f, 0.5f, 0.5f, fullWidth, fullHeight * 0.1f)
        ControlsBuilder.setBaseProperties(leftButton, -2f, yPos, 0f, 0.5f, 0.5f, 2f, 2f)
        ControlsBuilder.setBaseProperties(rightButton, fullWidth + 2f, yPos, 0f, 0.5f, 0.5f, 2f, 2f)

        titleTextbox.apply {
            // Assigns the title to itself so the setter pushes any title set earlier into the text
            // box.
            this@CircleAnimationMenu.title = this@CircleAnimationMenu.title
            setTextAutowidth(true)
            setTextColor(0xFFFFFFFF.toInt())
            setGravityCenter()
            this@CircleAnimationMenu.addControl(this)
        }

        pageDots.apply {
            setActiveSprite(this@CircleAnimationMenu.resourcesManager.getSprite("dot_active"))
            setNormalSprite(this@CircleAnimationMenu.resourcesManager.getSprite("dot_inactive"))
            // Dot size and spacing scale with the dots control, each one fiftieth of its width.
            setSpace(pageDots.width / 50)
            setSpriteSize(pageDots.width / 50)
            this@CircleAnimationMenu.addControl(this)
        }

        leftButton.apply {
            setNormalSprite(this@CircleAnimationMenu.resourcesManager.getSprite("arrow_left_normal"))
            setActiveSprite(this@CircleAnimationMenu.resourcesManager.getSprite("arrow_left_pressed"))
            setOnClickListener(object : OnControlClick {
                override fun click(control: Control?) {
                    // The targetParameter setter clamps the value and animates, so a click past
                    // either end only repeats the clamp.
                    targetParameter -= 1
                    updateControls()
                }
            })
            sortIndex = 50
            this@CircleAnimationMenu.addControl(this)
        }

        rightButton.apply {
            setNormalSprite(this@CircleAnimationMenu.resourcesManager.getSprite("arrow_right_normal"))
            setActiveSprite(this@CircleAnimationMenu.resourcesManager.getSprite("arrow_right_pressed"))
            setOnClickListener(object : OnControlClick {
                override fun click(control: Control?) {
                    targetParameter += 1
                    updateControls()
                }
            })
            sortIndex = 50
            this@CircleAnimationMenu.addControl(this)
        }

        updateControls()
    }

    override fun onUpdateGeometryPropeties(control: TControl, parameter: Float) {
        // The arc radius is the scene's default depth constant.
        val scale = (VrConstants.DEFAULT_SCENE_Z).toFloat()
        val angle = -parameter * anglePerItem
        control.setPivot(0.5f, 0.5f)
        // Example with the default 45 degrees: parameter 0 gives angle 0, centred at z 0;
        // parameter 1 gives angle -pi/4, so x = width/2 - 0.707*scale and z = scale*(0.707 - 1).
        control.setPosition(width / 2f + sin(angle).toFloat() * scale, (height / 2f).toFloat(), scale * (cos(angle) - 1).toFloat())
        control.setPostRotateY(angle)
        // Opacity falls by half per item of offset and never drops below 0.5; for example, offset
        // 0.5 gives 0.75 and offset 1 or more gives 0.5.
        control.setAlpha(max(0.5f, 1 - abs(parameter) / 2f))
    }

    /**
     * After rebinding, the arrows and dots are refreshed because the adapter's count may have
     * changed.
     */
    override fun updateItem(index: Int) {
        super.updateItem(index)
        updateControls()
    }

}
