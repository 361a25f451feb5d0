/*
 * Builds a three-panel home scene: left and right tabbed fragments turned to either side, and a
 * center tabbed fragment with Remote, Decks and Local tabs. Each tab listener maps the tab index
 * to a name, with "Unknown" past the known range. It posts that name in an ActionTrackerEvent
 * bundle with FragmentId, Action and TabId. Choosing the center Decks tab clears the center
 * background and fades both side panels out; any other tab restores them. Between onStart and
 * onStop the scene is subscribed to the event bus, so foreground and background changes start or
 * stop the local videos tab.
 */
package com.bravebex.main.scenes

import android.graphics.Color
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.bravebex.basevr.controls.TabbedFragment
import com.bravebex.basevr.events.ActivityStatusEvent
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.utils.VrConstants
import com.bravebex.infrastructure.events.ActionTrackerEvent
import com.bravebex.main.R
import com.bravebex.main.extensions.registerStickySafe
import com.bravebex.main.extensions.rotateControl
import com.bravebex.main.extensions.unregisterSafe
import com.bravebex.main.fragments.MyDecksFragment
import com.bravebex.main.fragments.main.HomeLeftFragment
import com.bravebex.main.fragments.main.HomeRightFragment
import com.bravebex.main.fragments.main.RemoteVideoFragment
import com.bravebex.video.fragments.LocalVideosFragment
import com.bravebex.video.scenes.VideoScene
import com.bravebex.video.services.data.LocalVideoFileData
import kotlin.math.PI

open class MainHomeScene(context: BravebexContext) : BaseHomeScene(context) {
    /**
     * Both fields are set in addTabs, called from onCreate, so onEvent depends on onCreate having
     * run first.
     */
    private lateinit var remoteVideoFragment: RemoteVideoFragment
    private lateinit var localVideoFragment: LocalVideosFragment

    override fun onCreate() {
        super.onCreate()


        z = VrConstants.DEFAULT_SCENE_Z
        // 3π/2 is about 4.71 radians, wide enough to turn toward the side panels.
        setRangeY((3 * PI / 2).toFloat())

        val leftFragment = HomeLeftFragment(bravebexContext)
        leftFragment.setSize(pageWidth, pageHeight)
        leftFragment.y = pageY
        leftFragment.setPivotX(0.5f)
        // Turned opposite to the right fragment's 70, so the two panels sit symmetrically around
        // the center.
        leftFragment.rotateControl(-70f, 18.0)
        leftFragment.setListener(object : TabbedFragment.OnTabsListener {
            override fun OnTabChanged(control: TabbedFragment, index: Int) {
                val action = Bundle()
                action.putString("FragmentId", "Left")
                action.putString("Action", "TabSwitch")
                action.putString("TabId",
                        when (index) {
                            0 -> { "Public" }
                            1 -> { "Following" }
                            2 -> { "Me" }
                            else -> { "Unknown" }
                        })
                // Side panels post through their own eventBus, while the center listener posts
                // through the scene's eventBus.
                leftFragment.eventBus.post(ActionTrackerEvent("VR_Main_ScreenAction", action))
            }
        })
        // The local val shadows the scene property, so this. is needed to store the fragment in
        // the property.
        this.leftFragment = leftFragment
        addControl(this.leftFragment)

        val centerFragment = TabbedFragment(bravebexContext)
        // The center panel is 28 wide and 3 taller than the side pages, and sits 1 lower so it
        // extends past them.
        centerFragment.setSize(28f, pageHeight + 3f)
        centerFragment.y = pageY - 1f
        centerFragment.setPivotX(0.5f)

        centerFragment.setVisibilityChecking(false)
        this.centerFragment = centerFragment
        addControl(this.centerFragment)

        val rightFragment = HomeRightFragment(bravebexContext)
        rightFragment.setSize(pageWidth, pageHeight)
        rightFragment.y = pageY
        rightFragment.setPivotX(0.5f)
        rightFragment.rotateControl(70f, 18.0)
        rightFragment.setListener(object : TabbedFragment.OnTabsListener {
            override fun OnTabChanged(control: TabbedFragment, index: Int) {
                val action = Bundle()
                action.putString("FragmentId", "Right")
                action.putString("Action", "TabSwitch")
                action.putString("TabId",
                        when (index) {
                            0 -> { "Apps" }
                            1 -> { "Circles" }
                            else -> { "Unknown" }
                        })
                rightFragment.eventBus.post(ActionTrackerEvent("VR_Main_ScreenAction", action))
            }
        })
        this.rightFragment = rightFragment
        addControl(this.rightFragment)

        // This listener reads leftFragment and rightFragment, so it is attached only after both
        // have been assigned above.
        this.centerFragment.setListener(object : TabbedFragment.OnTabsListener {
            override fun OnTabChanged(control: TabbedFragment, index: Int) {
                val action = Bundle()
                action.putString("FragmentId", "Center")
                action.putString("Action", "TabSwitch")
                action.putString("TabId",
                        when (index) {
                            0 -> { "Remote" }
                            1 -> { "Decks" }
                            2 -> { "Local" }
                            else -> { "Unknown" }
                        })
                eventBus.post(ActionTrackerEvent("VR_Main_ScreenAction", action))

                // The decks tab hides the side fragments and the center background
                if (index == 1) {
                    this@MainHomeScene.centerFragment.setBackgroundColor(Color.TRANSPARENT)
                    this@MainHomeScene.leftFragment.setTargetAlpha(0f)
                    this@MainHomeScene.rightFragment.setTargetAlpha(0f)
                } else {
                    // Any other index restores the default background color and full alpha on both
                    // side panels.
                    this@MainHomeScene.centerFragment.setBackgroundColor(ContextCompat.getColor(resourcesManager.context, R.color.background_default))
                    this@MainHomeScene.leftFragment.setTargetAlpha(1f)
                    this@MainHomeScene.rightFragment.setTargetAlpha(1f)
                }
            }
        })

        // The order of adds sets the indices 0 Remote, 1 Decks, 2 Local that the center listener
        // maps to names.
        addTabs(this.centerFragment)
    }

    /**
     * Called through the event bus subscription made in onStart; being in the foreground starts
     * the local videos tab, and being in the background stops it.
     */
    fun onEvent(event: ActivityStatusEvent) {
        if (event.isForeground) {
            localVideoFragment.onStart()
        } else {
            localVideoFragment.onStop()
        }
    }

    private fun addTabs(centerFragment: TabbedFragment) {
        remoteVideoFragment = RemoteVideoFragment(bravebexContext)
        remoteVideoFragment.hasBackground = false
        // Gives the remote tab a reference back to this scene.
        remoteVideoFragment.parentScene = this@MainHomeScene
        centerFragment.add(TabbedFragment.TabFragmentContent(resourcesManager.getString(R.string.main_remote_video_tab_title), remoteVideoFragment))

        val deckFragment = MyDecksFragment(bravebexContext)

        centerFragment.add(TabbedFragment.TabFragmentContent(resourcesManager.getString(R.string.main_decks_tab_title), deckFragment))

        localVideoFragment = LocalVideosFragment(bravebexContext)
        localVideoFragment.listener = object : LocalVideosFragment.IVideoListChangesListener {
            // Each selected file opens a new VideoScene that is given the file before it is shown.
            override fun fileSelected(file: LocalVideoFileData) {
                val videoScene = VideoScene(bravebexContext)
                videoScene.onVideoSelected(file)
                show(videoScene)
            }

            override fun folderSelected(folder: List<LocalVideoFileData>) {

            }

        }
        centerFragment.add(TabbedFragment.TabFragmentContent(resourcesManager.getString(R.string.main_local_video_tab_title), localVideoFragment))
        // Set after the fragment has been added as the third tab.
        localVideoFragment.inFolder = true
    }

    override fun onStart() {
        super.onStart()
        bravebexContext.eventBus.registerStickySafe(this)
    }

    override fun onStop() {
        // Unsubscribes before the base stop logic, mirroring onStart, where subscribing follows
        // super.onStart.
        bravebexContext.eventBus.unregisterSafe(this)
        super.onStop()
    }
}
