/*
 * Builds a settings scene of checkbox rows, a scene-distance slider with min and max labels, and
 * an optional skybox button, all laid out in onCreate. The three click-mode rows (autoclick,
 * headset, magnet) share one refresh path, notifyLayoutsState. That method writes the autoclick
 * and magnet preferences and redraws all three checkboxes together. The glowing and adult-filter
 * rows each update only their own sprite and preference. Distance changes from the slider or the
 * min and max labels all go through setDistance, which moves the shared VrConstants scene depth
 * and resyncs the slider. Each change posts an ActionTrackerEvent under the same screen-action
 * name.
 */
package com.bravebex.main.scenes

import android.graphics.Color
import android.os.Bundle
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.ProgressControl
import com.bravebex.basevr.controls.SpriteControl
import com.bravebex.basevr.controls.TextboxControl
import com.bravebex.basevr.events.MagnetEnableEvent
import com.bravebex.basevr.framework.ActionsScene
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.Utilities
import com.bravebex.basevr.utils.VrConstants
import com.bravebex.infrastructure.events.ActionTrackerEvent
import com.bravebex.main.R
import com.bravebex.networking.data.NetworkingConstants

class SettingsScene(bravebexContext: BravebexContext)
    : ActionsScene(bravebexContext) {
    /**
     * These checkboxes are created in onCreate by addCheckbox, and the click handlers swap their
     * sprite between the checked and unchecked images, so they must not be touched before onCreate
     * has run.
     */
    private lateinit var autoclickCheckbox: SpriteControl
    private lateinit var clickWithHeadsetCheckbox: SpriteControl
    private lateinit var clickWithMagnetCheckbox: SpriteControl
    private lateinit var glowingCheckbox: SpriteControl
    private lateinit var adultFilterCheckbox: SpriteControl

    /**
     * Slider for the scene distance; startCurrentDialogue positions it, so it has to be assigned
     * before the first call there.
     */
    private lateinit var progressControl: ProgressControl

    /**
     * Mirrors the PREFERENCE_SCREEN_GLOWING preference: it is loaded in onCreate and flipped by
     * the glowing row.
     */
    private var glowingEnabled = false

    /**
     * Applies the current isAutoclickEnabled plus a wanted magnet state, then redraws the three
     * click-mode checkboxes. Magnet stays on only while autoclick is off. With autoclick on, a
     * stored true magnet preference is cleared and MagnetEnableEvent(false) is posted. With
     * autoclick off, the preference and event follow state only when they differ, so a repeated
     * call posts nothing.
     */
    private fun notifyLayoutsState(state: Boolean) {
        val trackerBundle = Bundle()
        trackerBundle.putString("Control", "Autoclick")
        trackerBundle.putBoolean("MagnetCheckBox", state)
        eventBus.post(ActionTrackerEvent("VR_Settings_ScreenAction", trackerBundle))

        resourcesManager.autoclick = isAutoclickEnabled

        val enabled = resourcesManager.getProperty("PREFERENCE_MAGNET_CLICK", false)

        if(isAutoclickEnabled && enabled) {
            eventBus.post(MagnetEnableEvent(false))
            resourcesManager.setProperty("PREFERENCE_MAGNET_CLICK", false)
        }
        // Example: the headset row passes false while magnet is stored true, so magnet is switched
        // off; the magnet row passes the negated stored value, so each tap toggles it.
        if (!isAutoclickEnabled && enabled != state) {
            eventBus.post(MagnetEnableEvent(state))
            resourcesManager.setProperty("PREFERENCE_MAGNET_CLICK", state)
        }

        // Autoclick and headset are exclusive, so exactly one of the two shows checked. The magnet
        // box rereads the preference because the branches above may have just changed it.
        autoclickCheckbox.sprite = resourcesManager.getSprite(if (isAutoclickEnabled) "checked_checkbox" else "unchecked_checkbox")
        clickWithHeadsetCheckbox.sprite = resourcesManager.getSprite(if (!isAutoclickEnabled) "checked_checkbox" else "unchecked_checkbox")
        clickWithMagnetCheckbox.sprite = resourcesManager.getSprite(
                if (resourcesManager.getProperty("PREFERENCE_MAGNET_CLICK", false)) {
                    "checked_checkbox"
                } else {
                    "unchecked_checkbox"
                })
    }

    /**
     * Positions the slider from the current depth: depths 23.5 to 30, scaled by 100, give 0 to
     * 650. For example, depth 26 gives 250. It runs once on create and again after every distance
     * change.
     */
    private fun startCurrentDialogue() {
        progressControl.setProgress(
                ((VrConstants.DEFAULT_SCENE_Z - 23.5f) * 100.0f).toLong(),
                650)
    }

    /**
     * One back action with id 0; onActionClicked ignores the id and always goes back.
     */
    override fun getActions(): ArrayList<ActionItem> {
        val actions = ArrayList<ActionItem>()
        actions.add(ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed, resourcesManager.getString(R.string.common_actionbar_back)))
        return actions
    }

    override fun isCursorVisible(): Boolean {
        return true
    }

    override fun onActionClicked(action: Int) {
        super.onActionClicked(action)
        onBack()
    }

    override fun onCreate() {
        super.onCreate()

        this.rangeY = Math.toRadians(90.0).toFloat()
        val bg = SpriteControl()
        bg.sprite = resourcesManager.getSprite("menu_bar")
        bg.setSize(30.0f, 0.08f)
        bg.setPivot(0.5f, 0.5f)
        bg.setPosition(0.0f, -8.0f, 0.0f)
        bg.setSortIndex(20)
        addControl(bg)

        val titleTextbox = TextboxControl()
        titleTextbox.setSize(30.0f, 1.5f)
        titleTextbox.setSortIndex(11)
        titleTextbox.setPivot(0.5f, 0.5f)
        titleTextbox.setPosition(0.0f, -10.0f, 1.0f)
        titleTextbox.setTextColor(Color.WHITE)
        titleTextbox.setBackgroundColor(Color.TRANSPARENT)
        titleTextbox.setGravityCenter()
        titleTextbox.text = getString(R.string.main_settings_title)
        addControl(titleTextbox)

        // Acts only when autoclick is off; passing false also makes notifyLayoutsState clear
        // magnet.
        val autoclickClick = object : OnControlClick {
            override fun click(control: Control) {
                if (!isAutoclickEnabled) {
                    isAutoclickEnabled = !isAutoclickEnabled
                    notifyLayoutsState(false)
                }
            }
        }

        autoclickCheckbox = addCheckbox(autoclickClick, -7.0f, -5.0f, getString(R.string.main_autoclick_label), isAutoclickEnabled)

        // Acts only while autoclick is on; the false state then turns magnet off if it was on.
        val clickWithHeadsetClick = object : OnControlClick {
            override fun click(control: Control) {
                if(isAutoclickEnabled) {
                    isAutoclickEnabled = !isAutoclickEnabled
                    notifyLayoutsState(false)
                }
            }
        }

        clickWithHeadsetCheckbox = addCheckbox(clickWithHeadsetClick, -7.0f, -3.0f, getString(R.string.main_settings_click_with_headset), !isAutoclickEnabled)

        // Magnet implies non-autoclick; the negated stored preference makes each tap toggle
        // magnet.
        val clickWithMagnetClick = object : OnControlClick {
            override fun click(control: Control) {
                isAutoclickEnabled = false

                notifyLayoutsState(!resourcesManager.getProperty("PREFERENCE_MAGNET_CLICK", false))
            }
        }

        clickWithMagnetCheckbox = addCheckbox(clickWithMagnetClick, -5.0f, -1.0f,
                getString(R.string.main_settings_click_with_magnet), resourcesManager.getProperty("PREFERENCE_MAGNET_CLICK", false))


        // Read before the row is built, so the initial sprite matches the stored value.
        glowingEnabled = resourcesManager.getProperty("PREFERENCE_SCREEN_GLOWING", false)
        val glowingClick = object : OnControlClick {
            override fun click(control: Control) {
                glowingEnabled = !glowingEnabled
                glowingCheckbox.sprite = resourcesManager.getSprite(
                        if (glowingEnabled) {
                            "checked_checkbox"
                        } else {
                            "unchecked_checkbox"
                        })
                resourcesManager.setProperty("PREFERENCE_SCREEN_GLOWING", glowingEnabled)

                val trackerBundle = Bundle()
                trackerBundle.putString("Control", "Glowing")
                trackerBundle.putBoolean("Value", glowingEnabled)
                eventBus.post(ActionTrackerEvent("VR_Settings_ScreenAction", trackerBundle))
            }
        }

        glowingCheckbox = addCheckbox(glowingClick, -7.0f, 1.0f, getString(R.string.main_settings_screen_glowing), glowingEnabled)

        // Checked means the filter is off, the inverse of filterAdult. The click updates both the
        // stored ADULT_FILTER preference and the shared NetworkingConstants.filterAdult.
        val adultFilterClick = object : OnControlClick {
            override fun click(control: Control) {
                val newValue = !NetworkingConstants.filterAdult
                adultFilterCheckbox.sprite = resourcesManager.getSprite(if (!newValue) "checked_checkbox" else "unchecked_checkbox")

                resourcesManager.setProperty("ADULT_FILTER", newValue)
                NetworkingConstants.filterAdult = newValue

                val trackerBundle = Bundle()
                trackerBundle.putString("Control", "AdultFilter")
                trackerBundle.putBoolean("AdultFilter", newValue)
                eventBus.post(ActionTrackerEvent("VR_Settings_ScreenAction", trackerBundle))
            }
        }
        adultFilterCheckbox = addCheckbox(adultFilterClick, -7.0f, 3.0f, getString(R.string.main_settings_adult_content), !NetworkingConstants.filterAdult)

        // Heading for the distance row. The min and max labels at either end jump straight to 23.5
        // and 30, the same range the slider covers.
        addTextbox(getString(R.string.main_settings_scene_distance), -5.0f, 5.0f, 0.0f, 0.0f, 0.5f, 0.0f, 1.5f, null)
        addTextbox(getString(R.string.main_settings_scene_min_distance), -5.5f, 6.8f, 0.0f, 1.0f, 0.5f, 10.0f, 1.5f, object : OnControlClick {
            override fun click(control: Control) {
                setDistance(23.5f)
            }
        })
        addTextbox(getString(R.string.main_settings_scene_max_distance), 8.5f, 6.8f, 0.0f, 0.0f, 0.5f, 10.0f, 1.5f, object : OnControlClick {
            override fun click(control: Control) {
                setDistance(30f)
            }
        })
        progressControl = ProgressControl(bravebexContext)
        ControlsBuilder.setBaseProperties(progressControl, -5.0f, 6.8f, 0.0f, 0.0f, 0.5f, 13.0f, 1.3f)
        progressControl.isFocusable = true
        progressControl.setProgressSprite(resourcesManager.getSprite("progress_background"), resourcesManager.getSprite("progress_background_select"))
        progressControl.setProgressBarSprite(resourcesManager.getSprite("progress_selector"))
        // Maps the slider position from 0..1 onto 23.5..30, so 0.5 gives 26.75, the reverse of the
        // scaling in startCurrentDialogue.
        progressControl.setOnClickListener(object : OnControlClick {
            override fun click(control: Control) {
                setDistance(Utilities.interpolate(progressControl.position.toFloat(), 0.0f, 1.0f, 23.5f, 30.0f))
            }

        })
        addControl(progressControl)
        // Sets the first slider position, which needs the control to exist already.
        startCurrentDialogue()

        // The skybox picker is offered only when more than one skybox is available.
        if (resourcesManager.getSkyboxList().size > 1)
            addControl(ControlsBuilder.createSimpleButton(bravebexContext, 0.0f, 9.0f, 0.0f, 0.5f, 0.5f, 10.0f, 2.4f, 24.0f, 2,
                    resourcesManager.getString(R.string.main_select_skybox), 2, object : OnControlClick {
                override fun click(control: Control) {
                    sceneManager.show(SkyboxScene(bravebexContext))
                }
            }))
    }

    /**
     * Reapplies the current skybox each time the scene starts, including returns from other
     * scenes.
     */
    override fun onStart() {
        super.onStart()
        sceneManager.setSkybox(resourcesManager.getCurrentSkybox())
    }

    /**
     * Every call is tracked, but state changes only when distance differs from the current depth,
     * so tapping the limit already in use only logs. On a change, the inactive depth stays 8
     * behind (30 gives 38). This scene, its action menu, the recenter control and the slider are
     * then moved before the new depth is persisted.
     */
    fun setDistance(distance: Float) {
        val trackerBundle = Bundle()
        trackerBundle.putString("Control", "Zoom")
        trackerBundle.putFloat("Value", distance)
        eventBus.post(ActionTrackerEvent("VR_Settings_ScreenAction", trackerBundle))

        if (distance != VrConstants.DEFAULT_SCENE_Z) {
            VrConstants.DEFAULT_SCENE_Z = distance
            VrConstants.DEFAULT_INACTIVE_SCENE_Z = distance + 8.0f
            z = VrConstants.DEFAULT_SCENE_Z
            updateActionMenuZPosition()
            sceneManager.updateRecenterControlZPosition()
            startCurrentDialogue()
            resourcesManager.setProperty(SettingsConstants.PREF_DEFAULT_SCENE_Z2, VrConstants.DEFAULT_SCENE_Z)
        }
    }

    /**
     * Creates a 1.2-unit checkbox with a label 2 units to its right. The label forwards its clicks
     * to the same handler with the checkbox as the control, so tapping either part does the same
     * thing.
     */
    private fun addCheckbox(click: OnControlClick, x: Float, y: Float, text: String, checked: Boolean): SpriteControl {
        val checkbox = SpriteControl()
        ControlsBuilder.setBaseProperties(checkbox, x, y, 0.0f, 0.5f, 0.5f, 1.2f, 1.2f)
        checkbox.sprite = resourcesManager.getSprite(if (checked) "checked_checkbox" else "unchecked_checkbox")
        checkbox.setOnClickListener(click)
        addControl(checkbox)
        addTextbox(text, x + 2.0f, y, 0.0f, 0.0f, 0.5f, 20.0f, 1.5f, object : OnControlClick {
            override fun click(control: Control) {
                click?.click(checkbox)
            }
        })
        return checkbox
    }

    /**
     * Builds an auto-width white label; click may be null, as it is for the distance heading.
     */
    private fun addTextbox(text: String, x: Float, y: Float, z: Float, pivotX: Float, pivotY: Float, width: Float, height: Float,
                           click: OnControlClick?): TextboxControl {
        val textbox = TextboxControl()
        ControlsBuilder.setBaseProperties(textbox, x, y, z, pivotX, pivotY, width, height)
        textbox.setTextAutowidth(true)
        textbox.setOnClickListener(click)
        textbox.text = text
        // -0x1 is 0xFFFFFFFF, opaque white as an Android ARGB color int.
        textbox.setTextColor(-0x1)
        addControl(textbox)
        return textbox
    }
}
