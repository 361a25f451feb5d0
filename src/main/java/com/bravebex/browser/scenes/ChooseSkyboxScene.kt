/*
 * Builds a scene where the user picks a skybox from image cards in a paged menu, with one back
 * action. onCreate adds a grey background rectangle, a title and a PageMenuFragment whose
 * SkyboxAdapter turns each entry of skyboxList into a card. A card click stores the index in
 * resourcesManager and applies the item to sceneManager at once. Cards grow when focused and are
 * hidden when unbound, and onStart reapplies the saved skybox each time the scene starts.
 */
package com.bravebex.browser.scenes

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.bravebex.basevr.components.SkyboxItem
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.ImageProvider
import com.bravebex.basevr.controls.ImageWithLabelControl
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.OnControlFocus
import com.bravebex.basevr.controls.menus.AnimationPageMenuAdapter
import com.bravebex.basevr.framework.ActionsScene
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.utils.FdLog
import com.bravebex.browser.R
import com.bravebex.browser.extensions.setImageProvider
import com.bravebex.video.fragments.PageMenuFragment

import java.util.ArrayList

class ChooseSkyboxScene(bravebexContext: BravebexContext) : ActionsScene(bravebexContext) {
    private val cellSize: Float = 4f
    /**
     * Taken from resourcesManager once at construction. The adapter's count and positions index
     * into this same list, so position p in bindControl is always skyboxList[p].
     */
    private val skyboxList: ArrayList<SkyboxItem>

    init {
        skyboxList = resourcesManager.skyboxList
    }

    override fun getActions(): ArrayList<ActionsScene.ActionItem> {
            val actions = ArrayList<ActionsScene.ActionItem>()
            // Only one action is offered, with id 0, and onActionClicked ignores the id, so any
            // action click leads to onBack.
            actions.add(ActionsScene.ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed,
                    resourcesManager.getString(R.string.common_actionbar_back)))
            return actions
        }

    override fun onActionClicked(action: Int) {
        super.onActionClicked(action)
        onBack()
    }

    override fun onCreate() {
        super.onCreate()

        // The scene is 24 wide and 10 high. The background rectangle below uses this.width and
        // this.height, so setSize must come before it.
        setRangeY((Math.PI / 2).toFloat())
        setSize(24f, 10f)
        setDisableFocusWithoutCursor(false)

        var control: Control = ControlsBuilder.createRectangle(0f, 0f, 0f, 0.5f, 0.5f, this.width, this.height,
                0xFF444444.toInt(), -10, false, null, null)
        addControl(control)

        // The title spans the full width at y -3, above the page menu, which sits at y 1 with
        // height 8.
        val textbox = ControlsBuilder.createTextboxControl(0f, -3f, 0f, 0.5f, 0.5f, this.width, 1f, 0xFFFFFFFF.toInt(), 0,
                getString(R.string.browser_choose_a_scene))
        textbox.setGravityCenter()
        addControl(textbox)

        val page = PageMenuFragment<ImageWithLabelControl>(bravebexContext)
        ControlsBuilder.setBaseProperties(page, 0f, 1f, 0f, 0.5f, 0.5f, width, 8f)
        page.adapter = SkyboxAdapter()
        page.setMenuPadding(0.2f, 1f, 0.2f, 1f)
        page.isVisible = true
        page.arrowSize = 1f
        addControl(page)
    }

    override fun onStart() {
        super.onStart()
        // Each start reapplies resourcesManager.currentSkybox. A card click sets both it and
        // sceneManager.skybox, so that choice is kept on the next start.
        sceneManager.skybox = resourcesManager.currentSkybox
    }

    /**
     * Uses parentProvider!! when the adapter is built in onCreate, so it throws if parentProvider
     * is still null at that point.
     */
    private inner class SkyboxAdapter : AnimationPageMenuAdapter<ImageWithLabelControl>(parentProvider!!) {
        override fun getCount(): Int =
            skyboxList.size

        override fun removeControl(target: ImageWithLabelControl) {
            target.dismiss()
        }

        override fun createControl(width: Float, height: Float): ImageWithLabelControl {
            val card = ImageWithLabelControl()
            // The card is cellSize + 1 high so the square image leaves room for the 0.6-high
            // label: with cellSize 4, the card is 4 by 5 and the image is 4 by 4.
            card.setSize(cellSize, cellSize + 1f)
            card.setPivot(0.5f, 0.5f)
            card.setImageSize(cellSize, cellSize)
            card.setTextSize(cellSize, 0.6f)
            card.alpha = 1f
            card.setTextColor(-0x1)
            card.isVisible = true
            return card
        }

        override fun bindControl(target: ImageWithLabelControl, position: Int, columns: Int) {
            val item = skyboxList[position]
            target.setText(item.title)
            target.setOnClickListener(object : OnControlClick {
                override fun click(control: Control) {
                    // The listener captures this binding's position and item, so a rebound card
                    // reports the entry it now shows.
                    resourcesManager.setSkyboxIndex(position)
                    sceneManager.skybox = item
                }
            })
            target.setImageProvider(object : ImageProvider() {
                override fun getImage(): Bitmap? {
                    var image: Bitmap? = null
                    try {
                        // Decodes the thumbnail resource resTnId, not the skybox itself. Any
                        // exception is logged and null is returned instead.
                        image = BitmapFactory.decodeResource(resourcesManager.resources, item.resTnId)
                    } catch (ex: Exception) {
                        FdLog.e("ChooseSkyboxScene", ex)
                    }

                    return image
                }
            })

            target.setOnFocusListener(object : OnControlFocus {
                override fun onControlFocused(target: Control) {
                    // Focus animates the card to 1.1 scale and unfocus returns it to 1.0.
                    target.setTargetScale(1.1f)
                }

                override fun onControlUnfocused(target: Control) {
                    target.setTargetScale(1.0f)
                }
            })
        }

        override fun unbindControl(control: ImageWithLabelControl) {
            // Hides the card instead of dismissing it; only removeControl calls dismiss.
            control.isVisible = false
            control.alpha = 0f
        }

        /**
         * The menu is given one row of four columns.
         */
        override fun getRows(): Int =
            1

        override fun getColumns(): Int =
            4
    }
}
