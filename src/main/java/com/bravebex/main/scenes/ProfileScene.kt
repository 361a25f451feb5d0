/*
 * Builds a VR scene that shows one user's profile: a dimmed backdrop, a video fragment, a name
 * label and a selection label, a tab selector at 60 degrees to one side and a profile card at 60
 * degrees to the other. onCreate builds every control from the `profile` field and then registers
 * the scene on the event bus with registerSticky. A configuration event rebuilds the tabs, and
 * onStart either refreshes the card or posts a SocialRequestEvent tagged with a fresh request id.
 * Only the SocialProfileEvent carrying that id is applied. Picking a tab updates
 * currentSelectType, the video fragment and the labels together, and authentication status 2 on
 * the user's own profile leads to a sign-in scene.
 */
package com.bravebex.main.scenes

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils

import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.RectangleControl
import com.bravebex.basevr.controls.TextboxControl
import com.bravebex.basevr.framework.ActionsScene
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.utils.FdLog
import com.bravebex.main.R
import com.bravebex.main.environment.MainModuleConfigurationEvent
import com.bravebex.main.fragments.ProfileFragment
import com.bravebex.main.fragments.SelectFragment
import com.bravebex.main.fragments.video.ShellVideoFragment
import com.bravebex.main.helpers.SceneHelpers
import com.bravebex.main.interfaces.ISignInListener
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.events.SocialProfileEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.ProfileItem

/**
 * Acts as its own SelectFragment listener, so tab picks arrive in onSelect.
 */
class ProfileScene(context: BravebexContext) : ActionsScene(context), SelectFragment.onSelectListener {

    companion object {
        const val PROFILE_SCENE_TAG = "PROFILE_SCENE_TAG"
        /**
         * getActions chooses which id is shown, but onActionClicked ignores the id and always
         * calls onBack.
         */
        private const val backActionId = 0
        private var homeActionId = 1
    }

    /**
     * Stays null until onEvent delivers it. Until then startCurrentDialogue returns no tabs and
     * showSignIn keeps rescheduling itself.
     */
    private var configurationEvent: MainModuleConfigurationEvent? = null
    private lateinit var background: RectangleControl
    private lateinit var selectFragment: SelectFragment
    private lateinit var profileFragment: ProfileFragment
    private lateinit var labelSelectionControl: TextboxControl
    private lateinit var labelNameControl: TextboxControl
    /**
     * Must be assigned before onCreate, which reads it right away. It is replaced whole when a
     * SocialProfileEvent with status 1 arrives.
     */
    lateinit var profile: ProfileItem
    /**
     * Decides both the single action shown and what onBack does: false pops the scene, true opens
     * MainHomeScene.
     */
    var withHomeAction: Boolean = false
    private var videoFragment: ShellVideoFragment? = null
    /**
     * The labels are placed relative to this value: the name label at -13 and the selection label
     * at -11.5.
     */
    private val backgroundY = -10f
    private val sceneWidth = 24f
    private val sceneHeight = 22f
    private val headerHeight = 1f
    var currentSelectType = SelectFragment.SelectType.REACTIONS
    /**
     * -1 means no request is outstanding. A SocialProfileEvent is applied only when its bundle's
     * requestId equals this value.
     */
    private var pendingRequestId = -1

    /**
     * Always returns exactly one action, back or home, as chosen by withHomeAction.
     */
    override fun getActions(): ArrayList<ActionsScene.ActionItem> {
        val actions = ArrayList<ActionsScene.ActionItem>()
        if (!withHomeAction) {
            actions.add(ActionsScene.ActionItem(backActionId,
                    R.drawable.back_normal,
                    R.drawable.back_pressed,
                    resourcesManager.getString(R.string.common_actionbar_back)))
        } else {
            actions.add(ActionsScene.ActionItem(homeActionId,
                    R.drawable.home_normal,
                    R.drawable.home_pressed,
                    resourcesManager.getString(R.string.common_actionbar_home)))
        }
        return actions
    }

    override fun onActionClicked(action: Int) {
        super.onActionClicked(action)
        onBack()
    }

    override fun onBack() {
        if (!withHomeAction) {
            super.onBack()
        } else {
            show(MainHomeScene(bravebexContext))
        }
    }

    // Places the control on a circle of the given radius around the viewer, turned to face the centre
    private fun placeOnArc(control: Control, degrees: Float, radius: Double) {
        // Example: 60 degrees at radius 12 gives arcPI ≈ 1.047, so x ≈ 12·0.866 ≈ 10.39 and z =
        // 12·0.5 − 12 = −6. At 0 degrees the control stays at x = 0, z = 0, because the −radius
        // term shifts the circle so angle 0 leaves z unchanged.
        val arcPI = degrees * Math.PI / 180.0
        val sinarcPI = Math.sin(arcPI)
        val cosarcPI = Math.cos(arcPI)
        control.x = (radius * sinarcPI).toFloat()
        control.z = (radius * cosarcPI - radius).toFloat()
        control.setPostRotateY(arcPI)
    }

    /**
     * Builds the tab list in the order given by shellProfileSelections. Ids it does not recognise
     * are skipped, and bookmarks and log history appear only on the user's own profile. The
     * boolean is true only for the item whose type equals currentSelectType. The list is empty
     * while no configuration has arrived.
     */
    private fun startCurrentDialogue(): List<SelectFragment.FilterItem> {
        val items = ArrayList<SelectFragment.FilterItem>()
        val configurationEvent = configurationEvent
        val selectionItems = configurationEvent?.shellProfileSelections
                ?: emptyList<Int>()
        for (selectionItem in selectionItems) {
            when (selectionItem.toInt()) {
                (MainModuleConfigurationEvent.SELECT_REACTIONS) -> {
                    items.add(SelectFragment.FilterItem(
                            resources.getString(R.string.main_profile_reactions),
                        "profile-reactions-icon-tab",
                            currentSelectType == SelectFragment.SelectType.REACTIONS,
                            SelectFragment.SelectType.REACTIONS))
                }
                (MainModuleConfigurationEvent.SELECT_BOOKMARKS) -> {
                    if (profile.isOwnProfile) {
                        items.add(SelectFragment.FilterItem(
                                resources.getString(R.string.main_profile_bookmarks),
                                "profile-bookmark-icon-tab",
                                currentSelectType == SelectFragment.SelectType.BOOKMARKS,
                                SelectFragment.SelectType.BOOKMARKS
                        ))
                    }
                }
                (MainModuleConfigurationEvent.SELECT_LOG_HISTORY) -> {
                    if (profile.isOwnProfile) {
                        items.add(SelectFragment.FilterItem(
                                resources.getString(R.string.main_profile_log_history),
                                "profile-log-history",
                                currentSelectType == SelectFragment.SelectType.LOG_HISTORY,
                                SelectFragment.SelectType.LOG_HISTORY
                        ))
                    }
                }
            }
        }

        return items
    }

    // Requests the profile data; retries every second until someone handles SocialRequestEvent
    private fun showNextDialogue() {
        if (eventBus.hasSubscriberForEvent(SocialRequestEvent::class.java)) {
            // Takes a new id from the shared counter, so a reply to an earlier request no longer
            // matches pendingRequestId and is dropped.
            pendingRequestId = NetworkingConstants.nextId.incrementAndGet()
            val data = Bundle(1)
            data.putString("userId", profile.uid)
            data.putInt("requestId", pendingRequestId)
            eventBus.post(SocialRequestEvent(
                    0,
                    0,
                    data
            ))
        } else {
            // A no-argument Handler posts to the calling thread's looper. Retries have no cap, and
            // an exception thrown by a retry is only logged.
            Handler().postDelayed({
                try {
                    showNextDialogue()
                } catch (e: Exception) {
                    FdLog.e("ProfileScene", e)
                }
            }, 1000)
        }
    }

    /**
     * On success, a new ProfileScene is shown for the signed-in profile, and onFail does nothing.
     * The method waits, retrying, until a configuration event has supplied signInType.
     */
    private fun showSignIn() {
        val configurationEvent = configurationEvent
        if (configurationEvent != null) {
            val listener = object : ISignInListener {
                override fun onSuccess(profileItem: ProfileItem) {
                    sceneManager.show(ProfileScene(bravebexContext).apply { profile = profileItem })
                }

                override fun onFail() {
                }
            }
            // With a tag, the sign-in scene is shown through the tagged overload with
            // PROFILE_SCENE_TAG. Without one, this scene is dismissed first and the sign-in scene
            // is shown plainly.
            if (!tag.isNullOrEmpty()) {
                sceneManager.show(
                        SceneHelpers.createSignInScene(bravebexContext,
                                listener,
                                configurationEvent.signInType),
                        PROFILE_SCENE_TAG,
                        PROFILE_SCENE_TAG,
                        1
                )
            } else {
                sceneManager.dismissScene(this)

                sceneManager.show(SceneHelpers.createSignInScene(bravebexContext,
                        listener,
                        configurationEvent.signInType
                ))
            }
        } else {
            // Keeps retrying every SIGN_REPEAT_DELAY until configurationEvent is set.
            Handler().postDelayed({
                try {
                    showSignIn()
                } catch (e: Exception) {
                    FdLog.e("ProfileScene", e)
                }
            }, MainModuleConfigurationEvent.SIGN_REPEAT_DELAY)
        }
    }

    /**
     * The name label stays hidden (alpha 0 from onCreate) while username is empty. The selection
     * label is always revealed, and any type other than the three listed keeps its old text.
     */
    private fun updateLabels() {
        if (!TextUtils.isEmpty(profile.username)) {
            labelNameControl.alpha = 1f
            labelNameControl.setText(profile.username.toUpperCase())
        }

        labelSelectionControl.alpha = 1f
        when (currentSelectType) {
            SelectFragment.SelectType.REACTIONS -> labelSelectionControl.setText(resourcesManager.getString(R.string.main_profile_reactions))
            SelectFragment.SelectType.BOOKMARKS -> labelSelectionControl.setText(resourcesManager.getString(R.string.main_profile_bookmarks))
            SelectFragment.SelectType.LOG_HISTORY -> labelSelectionControl.setText(resourcesManager.getString(R.string.main_profile_log_history))
            else -> {
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // 0.75π is about 2.356 radians, or 135 degrees.
        setRangeY((Math.PI * 0.75).toFloat())

        background = RectangleControl()
        background.setPosition(0f, backgroundY, 0.2f)
        background.setSize(sceneWidth, sceneHeight)
        background.setColor(0.12f, 0.12f, 0.12f)
        background.setSortIndex(10)
        background.setPivotX(0.5f)
        background.alpha = 0.7f
        addControl(background)

        videoFragment = ShellVideoFragment(bravebexContext)
        videoFragment!!.setSize(sceneWidth, sceneHeight)
        videoFragment!!.headerHeight = headerHeight
        videoFragment!!.setSortIndex(20)
        videoFragment!!.setPivotX(0.5f)
        videoFragment!!.y = backgroundY
        addControl(videoFragment)

        // Reads the field once into a local so the smart cast to non-null holds.
        val videoFragment = videoFragment
        if (videoFragment != null) {
            videoFragment.profile = profile
        }

        // Sits 3 units below the backdrop's y, 2 units tall and as wide as the scene. It stays
        // invisible until updateLabels finds a username.
        labelNameControl = ControlsBuilder.createTextboxControl(
                0f,
                backgroundY - 3f,
                0f,
                0.5f,
                0.5f,
                sceneWidth,
                2f,
                Color.WHITE,
                0,
                ""
        )

        labelNameControl.setGravityCenter()
        labelNameControl.setBackgroundColor(Color.TRANSPARENT)
        labelNameControl.alpha = 0f
        addControl(labelNameControl)

        labelSelectionControl = ControlsBuilder.createTextboxControl(
                0f,
                backgroundY - 1.5f,
                0f,
                0.5f,
                0.5f,
                sceneWidth,
                1f,
                Color.WHITE,
                0,
                ""
        )
        labelSelectionControl.setGravityCenter()
        labelSelectionControl.setBackgroundColor(Color.TRANSPARENT)
        labelSelectionControl.alpha = 0f
        addControl(labelSelectionControl)

        // Placed 60 degrees to one side, at radius 12. Its items may be empty here, and onEvent
        // refills them once a configuration arrives.
        selectFragment = SelectFragment(bravebexContext).apply {
            listener = this@ProfileScene
            items = startCurrentDialogue()
            setSortIndex(5)
            setPivot(0.5f, 0.5f)
            placeOnArc(this, 60f, 12.0)
        }
        addControl(selectFragment)

        profileFragment = ProfileFragment(bravebexContext).apply {
            setSize(5f, 12f)
            setPivot(0.5f, 0.5f)

            setProfile(this@ProfileScene.profile)
            // The following button opens an UnfollowScene. Confirming posts a SocialRequestEvent
            // with only the userId, so any result reaches this scene only through events.
            setFollowingButtonClickCallback {
                val unfollowScene = UnfollowScene(this.bravebexContext)
                unfollowScene.setUnfollowCallback {
                    val data = Bundle(1)
                    data.putString("userId", this@ProfileScene.profile.uid)
                    unfollowScene.eventBus.post(SocialRequestEvent(
                            17,
                            data
                    ))
                }
                unfollowScene.setProfile(this@ProfileScene.profile)
                this@ProfileScene.showDialogue(unfollowScene, false)
            }

            // Mirrors the selector at −60 degrees, on the same radius of 12.
            placeOnArc(this, -60f, 12.0)
        }
        addControl(profileFragment)

        updateLabels()

        // Registration comes after all controls exist. A sticky configuration event can be
        // delivered right away, and onEvent reads selectFragment, which is lateinit.
        try {
            if (!eventBus.isRegistered(this)) {
                eventBus.registerSticky(this)
            }
        } catch (e: Exception) {
            FdLog.e("ProfileScene", e)
        }
    }

    /**
     * Unregisters before the base teardown so no event reaches controls that are being destroyed.
     * A failure is only logged.
     */
    override fun onDestroy() {
        try {
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this)
            }
        } catch (e: Exception) {
            FdLog.e("ProfileScene", e)
        }

        super.onDestroy()
    }

    /**
     * Stores the configuration, then rebuilds the tab items so the tabs it allows, and the
     * own-profile checks, take effect.
     */
    fun onEvent(configurationEvent: MainModuleConfigurationEvent) {
        this.configurationEvent = configurationEvent
        selectFragment.updateItems(startCurrentDialogue())
    }

    /**
     * Only status 2, and only on the user's own profile, sends the user to sign in.
     */
    fun onEventMainThread(event: AuthenticatedEvent) {
        if (profile.isOwnProfile && event.status == 2) {
            showSignIn()
        }
    }

    fun onEventMainThread(event: SocialProfileEvent) {
        // A missing bundle counts as request id 0.
        val requestId = if (event.bundle != null) {
            event.bundle.getInt("requestId", 0)
        } else {
            0
        }

        // Example: with pendingRequestId 5, an event carrying 4 is ignored.
        if (pendingRequestId != requestId) {
            return
        }

        val status = event.status
        // Any non-zero status ends the wait, so later replies to the same request are dropped.
        // Status 0 leaves the request pending.
        if (status != 0) {
            pendingRequestId = -1
        }
        when (status) {
            2 -> {
                // Status 2 clears the uid on the video fragment's profile.
                videoFragment?.profile?.uid = ""

                if (profile.isOwnProfile) {
                    showSignIn()
                }
            }
            1 -> {
                // The incoming profile replaces the current one, so the own-profile flag is copied
                // over first. Status 1 requires event.profile to be non-null.
                event.profile!!.isOwnProfile = profile.isOwnProfile
                profile = event.profile!!

                videoFragment?.profile = profile
            }
        }

        // Runs for every matched status, including 0 and 2, so the card and labels are refreshed
        // even when the profile did not change.
        profileFragment.setProfile(profile)
        profileFragment.updateProfile()
        updateLabels()
    }

    /**
     * Picking the tab that is already current does nothing.
     */
    override fun onSelect(type: SelectFragment.SelectType) {
        if (type != currentSelectType) {
            currentSelectType = type
            videoFragment?.setSelectType(type)

            updateLabels()
        }
    }

    /**
     * A non-empty username means the profile is already loaded, so only the card is refreshed.
     * Otherwise a non-empty uid triggers a network request, and with neither the scene shows what
     * it has. The video fragment is then synced to the current tab in all cases.
     */
    override fun onStart() {
        super.onStart()
        sceneManager.setSkybox(resourcesManager.currentSkybox)

        if (profile.username.isNotEmpty()) {
            profileFragment.updateProfile()
        } else if (!TextUtils.isEmpty(profile.uid)) {
            showNextDialogue()
        }
        videoFragment!!.setSelectType(currentSelectType)
    }
}
