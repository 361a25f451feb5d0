/*
 * Lets the user choose a skybox from a spiral menu. The scene acts as its own menu adapter: count
 * and items come from skyboxItems, taken from resourcesManager in onCreate, and bindControl gives
 * each ImageControl its position as uid and a thumbnail decoded on request. Selecting a control
 * shows that item's title; clicking stores the uid as the skybox index and applies the current
 * skybox through sceneManager. onUpdate disables the menu while the action bar or a dialogue is
 * shown, and onClick passes clicks the base scene leaves unhandled to the menu.
 */
package com.bravebex.main.scenes

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import com.bravebex.basevr.components.SkyboxItem
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.ImageControl
import com.bravebex.basevr.controls.ImageProvider
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.OnControlSelect
import com.bravebex.basevr.controls.SpriteControl
import com.bravebex.basevr.controls.TextboxControl
import com.bravebex.basevr.events.SoundEvent
import com.bravebex.basevr.framework.ActionsScene
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.ActionTrackerEvent
import com.bravebex.main.R
import com.bravebex.mediavr.MenuAdapter
import com.bravebex.mediavr.SpiralMenuControl

class SkyboxScene(bravebexContext: BravebexContext): ActionsScene(bravebexContext), MenuAdapter, OnControlClick, OnControlSelect {
    private lateinit var menu: SpiralMenuControl
    private lateinit var titleLabel: TextboxControl

    private var skyboxItems: ArrayList<SkyboxItem> = ArrayList()

    override fun onCreate() {
        super.onCreate()

        // 2π/6 is π/3, about 1.047.
        rangeY = (Math.PI * 2.0 / 6.0).toFloat()

        // Bar 30 wide at y -8 with sort index 20; the title below sits at y -10, z 1, with sort
        // index 11.
        val barControl = SpriteControl()
        barControl.setSprite(resourcesManager.getSprite("menu_bar"))
        barControl.setSize(30.0f, 0.08f)
        barControl.setPivot(0.5f, 0.5f)
        barControl.setPosition(0.0f, -8.0f, 0.0f)
        barControl.setSortIndex(20)

        addControl(barControl)

        titleLabel = TextboxControl()
        titleLabel.setSize(30.0f, 1.5f)
        titleLabel.setSortIndex(11)
        titleLabel.setPivot(0.5f, 0.5f)
        titleLabel.setPosition(0.0f, -10.0f, 1.0f)
        titleLabel.setTextColor(Color.WHITE)
        titleLabel.setBackgroundColor(Color.TRANSPARENT)
        titleLabel.setGravityCenter()
        titleLabel.setText(resourcesManager.getString(R.string.main_select_skybox))

        addControl(titleLabel)

        // Assigned before the menu takes this scene as adapter, because getCount, getItem and
        // bindControl all read this list.
        skyboxItems = resourcesManager.skyboxList

        menu = SpiralMenuControl.Builder(bravebexContext)
                .build(R.drawable.main_menu_select)
        menu.setAdapter(this)
        menu.setOnItemSelectedListener(this)
        menu.setOnClickListener(this)

        addControl(menu)
    }

    override fun onStart() {
        super.onStart()
        // Reapplies the stored skybox every time the scene starts.
        sceneManager.setSkybox(resourcesManager.currentSkybox)
    }

    override fun getActions(): ArrayList<ActionItem> {
        val actions = ArrayList<ActionItem>()

        actions.add(ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed, resourcesManager.getString(R.string.common_actionbar_back)))

        return actions
    }

    override fun onActionClicked(actionId: Int) {
        super.onActionClicked(actionId)
        // Only one action exists, so any action id goes back.
        onBack()
    }

    override fun getCount(): Int {
        return skyboxItems.size
    }

    override fun getItem(position: Int): Any {
        return skyboxItems[position]
    }

    override fun bindControl(control: Control, position: Int) {
        val imageControl = control as ImageControl
        val item = skyboxItems[position] as SkyboxItem
        // The position is kept as uid so click and selected can map the control back to its item.
        imageControl.uid = position.toLong()
        imageControl.setImageProvider(object : ImageProvider() {
            // Thumbnail decoding: an exception is logged and an OutOfMemoryError triggers a GC
            // request; if either happens or decoding yields null, the mediavr_no_preview image is
            // returned instead.
            override fun getImage(): Bitmap? {
                var bitmap: Bitmap? = null
                try {
                    bitmap = BitmapFactory.decodeResource(resourcesManager.getResources(), item.resTnId)
                } catch (ex: Exception) {
                    FdLog.e(TAG, ex)
                } catch (ex: OutOfMemoryError) {
                    System.gc()
                }

                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.mediavr_no_preview)
                }
                return bitmap
            }
        })
    }

    override fun createControl(): Control {
        return ImageControl()
    }

    override fun click(control: Control) {
        // The uid is the list position set in bindControl and is passed on unchanged as the skybox
        // index.
        val uid = control.uid.toInt()

        resourcesManager.setSkyboxIndex(uid)

        sceneManager.setSkybox(resourcesManager.currentSkybox)
    }

    override fun selected(control: Control) {
        val uid = control.uid.toInt()
        var title: String? = null
        // A uid outside 0..size-1 leaves title null; a null or empty title clears the label.
        if (uid in 0..(skyboxItems.size - 1)) {
            val item = skyboxItems[uid]
            title = item.title
        }
        titleLabel.setText(if (TextUtils.isEmpty(title)) "" else title!!)
    }

    override fun onUpdate(tpf: Long) {
        super.onUpdate(tpf)

        // The menu stays enabled only while neither the action bar nor a dialogue is showing.
        menu.isEnable = !actionsVisible && !hasCurrentDialogue()
    }

    override fun isCursorVisible(): Boolean {
        return true
    }

    /**
     * A tracking event is posted for every click, before the base scene gets the first chance to
     * handle it; the menu click and SoundEvent(1) happen only if that fails and the menu is
     * enabled and visible. Always returns true.
     */
    override fun onClick(control: Control?): Boolean {
        val bundle = Bundle()
        bundle.putString("Action", "ChangeSkybox")
        eventBus.post(ActionTrackerEvent("VR_Settings_ScreenAction", bundle))

        if (!super.onClick(control)) {
            if (menu.isEnable()) {
                if (menu.isVisible()) {
                    menu.click()
                    eventBus.post(SoundEvent(1))
                }
            }
        }
        return true
    }

    companion object {
        val TAG = "SkyboxScene"
    }
}
