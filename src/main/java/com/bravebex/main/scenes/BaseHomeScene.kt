/*
 * Shared base for the home scene in VR. It builds the action bar from the module configuration and
 * shows a sign-in or a profile button depending on the current authentication. It keeps the
 * configuration, profile and security contexts up to date from bus events, and posts a tracking
 * event for every button click. The sign-in flow waits for the configuration by retrying on a
 * delay. On start it places the scene and fades it in unless a dialogue is already showing.
 */
package com.bravebex.main.scenes

import android.os.Bundle
import android.os.Handler
import com.bravebex.basevr.controls.TabbedFragment
import com.bravebex.basevr.events.FinishSceneActivityEvent
import com.bravebex.basevr.events.ShowExitFromVrEvent
import com.bravebex.basevr.framework.ActionsScene
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.ResourcesManager
import com.bravebex.basevr.framework.Scene
import com.bravebex.basevr.utils.FdLog
import com.bravebex.basevr.utils.VrConstants
import com.bravebex.infrastructure.events.ActionTrackerEvent
import com.bravebex.infrastructure.security.ISecurityContext
import com.bravebex.main.R
import com.bravebex.main.environment.MainModuleConfigurationEvent
import com.bravebex.main.fragments.main.HomeLeftFragment
import com.bravebex.main.fragments.main.HomeRightFragment
import com.bravebex.main.helpers.SceneHelpers
import com.bravebex.main.interfaces.ISignInListener
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.security.AuthenticationHelpers
import com.bravebex.networking.services.FacebookSecurityContext

abstract class BaseHomeScene(bravebexContext: BravebexContext) : ActionsScene(bravebexContext) {

    /**
     * Makes isTutorialShown read the stored flag only once per scene instance.
     */
    private var tutorialChecked = false
    protected var configuration: MainModuleConfigurationEvent? = null
    protected var profile: ProfileItem? = null
    protected var facebookSecurityContext: FacebookSecurityContext? = null
    /**
     * An empty list means no one is signed in; it is replaced on every AuthenticatedEvent with
     * status 1.
     */
    private var securityContexts: List<ISecurityContext> = emptyList()

    protected lateinit var centerFragment: TabbedFragment
    protected lateinit var leftFragment: HomeLeftFragment
    protected lateinit var rightFragment: HomeRightFragment

    protected val pageY: Float = -10f
    protected val pageWidth: Float = 18f
    protected val pageHeight: Float = 22f

    /**
     * When not signed in, this opens the sign-in scene using the configured sign-in type, and a
     * success opens the profile. Without a configuration it schedules itself again after
     * SIGN_REPEAT_DELAY until one arrives. An anonymous sign-in posts an exit-from-VR event
     * instead, and a non-anonymous one does nothing.
     */
    private fun startCurrentDialogue() {
        if (securityContexts.isEmpty()) {
            if (configuration != null) {
                val listener = object : ISignInListener {
                    override fun onSuccess(profile: ProfileItem) {
                        showProfileScene(profile)
                    }

                    override fun onFail() {

                    }
                }
                sceneManager.show(SceneHelpers.createSignInScene(bravebexContext, listener, configuration!!.signInType))
            } else {
                // Configuration has not arrived yet, retry later
                Handler().postDelayed(Runnable {
                            try {
                                startCurrentDialogue()
                            } catch (ex: Exception) {
                                FdLog.e("BaseHomeScene", ex)
                            }
                        },
                        MainModuleConfigurationEvent.SIGN_REPEAT_DELAY)
            }
        } else {
            if (AuthenticationHelpers.isAnonymous(securityContexts))
                eventBus.post(ShowExitFromVrEvent(1005))
        }
    }

    private fun getFacebookContext(event: AuthenticatedEvent): FacebookSecurityContext? {
        // Matches the exact class, so subclasses are not returned; the result is null when there
        // are no contexts or none matches.
        return event.securityContexts?.find {
            it::class.java == FacebookSecurityContext::class.java
        } as? FacebookSecurityContext
    }

    override fun dismiss() {
        super.dismiss()
        eventBus.post(FinishSceneActivityEvent())
    }

    /**
     * Buttons follow the order of shellCenterButtons, and unknown ids are skipped. Without a
     * configuration the bar is empty. The sign-in slot becomes a profile button once a
     * non-anonymous context exists.
     */
    override fun getActions(): ArrayList<ActionItem> {
        val items = ArrayList<ActionItem>()
        val rm: ResourcesManager = resourcesManager

        val buttons = configuration?.shellCenterButtons ?: listOf()
        for (item in buttons) {
            if (item == MainModuleConfigurationEvent.BUTTON_SETTINGS) {
                items.add(ActionItem(
                        settingsActionId,
                        R.drawable.settings_normal,
                        R.drawable.settings_pressed,
                        rm.getString(R.string.main_actionbar_settings)))
            } else if (item == MainModuleConfigurationEvent.BUTTON_TUTORIAL) {
                items.add(ActionItem(
                        tutorialActionId,
                        R.drawable.tutorial_icon_normal,
                        R.drawable.tutorial_icon_pressed,
                        rm.getString(R.string.common_actionbar_tutorial)))
            } else if (item == MainModuleConfigurationEvent.BUTTON_SIGNIN) {
                if (securityContexts.isEmpty() || AuthenticationHelpers.isAnonymous(securityContexts))
                    items.add(ActionItem(signInActionId, R.drawable.main_icon_connect_normal,
                            R.drawable.main_icon_connect_pressed,
                            rm.getString(R.string.main_actionbar_signin)))
                else
                    items.add(ActionItem(profileActionId, R.drawable.main_icon_profile_normal,
                            R.drawable.main_icon_profile_pressed,
                            rm.getString(R.string.main_actionbar_profile)))
            }
        }
        return items
    }

    override fun getTutorial(): Scene {
        val tutorialShellScene = ShellTutorialScene(bravebexContext)
        tutorialShellScene.tag = TAG_TUTORIAL
        return tutorialShellScene
    }

    override fun hideDialogue() {
        super.hideDialogue()
        val rm: ResourcesManager = resourcesManager
        // Re-applies the stored autoclick setting after a dialogue closes.
        setAutoclickEnabled(rm.autoclick)
    }

    override fun isTutorialShown(): Boolean {
        // The first call returns the stored TAG_TUTORIAL property, which defaults to false. Every
        // later call returns true, so the tutorial is offered at most once per scene.
        if (!tutorialChecked) {
            tutorialChecked = true
            return resourcesManager.getProperty(TAG_TUTORIAL, false)
        } else {
            return true
        }
    }

    override fun onActionClicked(action: Int) {
        // Each click is tracked before it is handled, and an unrecognised id is logged as
        // "Unknown" and does nothing else.
        val bundle = Bundle()
        bundle.putString("Action", "ClickActionItem")
        bundle.putString("ActionId", if (action == settingsActionId)
            "Settings"
        else if (action == tutorialActionId)
            "Tutorial"
        else if (action == signInActionId)
            "SignIn"
        else if (action == profileActionId)
            "Profile"
        else
            "Unknown")

        eventBus.post(ActionTrackerEvent("VR_Main_ScreenAction", bundle))

        if (action == settingsActionId) {
            sceneManager.show(SettingsScene(bravebexContext))
        } else if (action == tutorialActionId) {
            showTutorial()
        } else if (action == signInActionId) {
            startCurrentDialogue()
        } else if (action == profileActionId) {
            // The profile button is offered only after a sign-in event; profile!! throws if that
            // event carried no profile.
            showProfileScene(profile!!)
        }
    }

    fun onEvent(event: MainModuleConfigurationEvent) {
        // Rebuilding the actions right away keeps the buttons matched to the new configuration.
        this.configuration = event
        updateActions()
    }

    fun onEventMainThread(event: AuthenticatedEvent) {
        // Status 1 stores the signed-in profile and contexts. Statuses 0 and 2 clear them and
        // rebuild the actions only if a profile was set before. Any other status leaves the state
        // alone but still rebuilds the actions.
        var needUpdateActions = true
        when (event.status) {
            1 -> {
                this.profile = event.profile
                this.securityContexts = event.securityContexts
            }
            0 -> {
                needUpdateActions = profile != null
                this.profile = null
                this.securityContexts = emptyList()
            }
            2 -> {
                needUpdateActions = profile != null
                this.profile = null
                this.securityContexts = emptyList()
            }
        }
        if (needUpdateActions)
            updateActions()
        // The Facebook context is re-read from the event on every status, including sign-out.
        this.facebookSecurityContext = getFacebookContext(event)
    }

    override fun onStart() {
        // Scene distances are set and the action menu repositioned before the base start runs.
        activeSceneDistance = VrConstants.DEFAULT_SCENE_Z
        inactiveSceneDistance = VrConstants.DEFAULT_INACTIVE_SCENE_Z
        updateActionMenuZPosition()

        super.onStart()
        val rm: ResourcesManager = resourcesManager

        sceneManager.setSkybox(rm.currentSkybox)

        // With no dialogue open the scene fades in from alpha 0 to 1; otherwise it appears at full
        // alpha at once.
        if (!hasCurrentDialogue()) {
            alpha = 0f
            setTargetAlpha(1f)
        } else {
            alpha = 1f
        }
    }

    fun showProfileScene(profile: ProfileItem) {
        val scene = ProfileScene(bravebexContext)
        scene.profile = profile
        sceneManager.show(scene, "PROFILE_SCENE_TAG")
    }

    companion object {
        /**
         * These ids tell buttons apart in onActionClicked. TAG_TUTORIAL is both the tutorial
         * scene's tag and the property key read by isTutorialShown.
         */
        private val settingsActionId = 0
        private var tutorialActionId = 1
        private var signInActionId = 13
        private var profileActionId = 14
        const val TAG_TUTORIAL = "tutorial_shell"
    }
}
