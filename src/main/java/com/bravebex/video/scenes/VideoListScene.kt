/*
 * Presents the local video browser as a scene filled by a LocalVideosFragment. Picking a file
 * opens a VideoScene, and entering a folder rebuilds the action bar. Inside a folder the action
 * bar offers back; otherwise it offers home when homeButtonVisible is set. The tutorial action is
 * always added last. The fragment's inFolder flag is the shared state that links folder navigation
 * to the actions shown.
 */
package com.bravebex.video.scenes

import com.bravebex.basevr.framework.ActionsScene
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.Scene
import com.bravebex.video.R
import com.bravebex.video.fragments.LocalVideosFragment
import com.bravebex.video.services.data.LocalVideoFileData
import kotlin.math.PI

class VideoListScene(bravebexContext: BravebexContext): ActionsScene(bravebexContext) {
    companion object {
        private val ACTION_HOME = 0
        private val ACTION_BACK = 1
        private val ACTION_TUTORIAL = 2

        private val tutorialTag = "tutorial_video"
    }

    /**
     * Once set, isTutorialShown reports true without reading the stored property again.
     */
    private var tutorialShown = false
    var homeButtonVisible = true

    private val positionY = -10.0f
    private val sceneWidth = 24.0f
    private val sceneHeight = 22.0f

    private lateinit var videosFragment: LocalVideosFragment

    private fun openVideo(file: LocalVideoFileData) {
        val scene = VideoScene(bravebexContext)
        scene.onVideoSelected(file)
        show(scene)
    }

    /**
     * Reads the lateinit videosFragment, so it must not run before onCreate has assigned it.
     */
    override fun getActions(): ArrayList<ActionItem> {
        val actions = ArrayList<ActionItem>()
        if (videosFragment.inFolder) {
            actions.add(
                ActionItem(
                    ACTION_BACK,
                    R.drawable.back_normal,
                    R.drawable.back_pressed,
                    resourcesManager.getString(R.string.common_actionbar_back)
                )
            )
        } else {
            if (homeButtonVisible) {
                actions.add(
                    ActionItem(
                        ACTION_HOME,
                        R.drawable.home_normal,
                        R.drawable.home_pressed,
                        getString(R.string.common_actionbar_home)
                    )
                )
            }
        }

        actions.add(
            ActionItem(
                ACTION_TUTORIAL,
                R.drawable.tutorial_icon_normal,
                R.drawable.tutorial_icon_pressed,
                getString(R.string.common_actionbar_tutorial)
            )
        )
        return actions
    }

    override fun getTutorial(): Scene {
        return VideoTutorialScene(bravebexContext).apply {
            tag = tutorialTag
        }
    }

    /**
     * The first call sets the flag and returns the stored "tutorial_video" property, which
     * defaults to false; every later call returns true.
     */
    override fun isTutorialShown(): Boolean {
        return if (tutorialShown) {
            true
        } else {
            tutorialShown = true
            return resourcesManager.getProperty(tutorialTag, false)
        }
    }

    public override fun onActionClicked(action: Int) {
        super.onActionClicked(action)
        if (action == ACTION_HOME) {
            onBack()
        } else if (action == ACTION_TUTORIAL) {
            showTutorial()
        } else if (action == ACTION_BACK) {
            // Leaving a folder only clears the flag and rebuilds the actions, so back is replaced
            // by home, or by nothing when homeButtonVisible is false.
            videosFragment.inFolder = false
            updateActions()
        }
    }

    override fun onCreate() {
        // Sets rangeY to PI - PI/4, which is 3π/4, about 2.36.
        rangeY = (PI - PI / 4).toFloat()
        y = positionY
        height = sceneHeight
        width = sceneWidth

        // Created before super.onCreate so the lateinit field is already set if actions are
        // requested during base setup; it is added to the scene only afterwards.
        videosFragment = LocalVideosFragment(bravebexContext).apply {
            height = sceneHeight
            width = sceneWidth
            pivotX = 0.5f
            listener = object : LocalVideosFragment.IVideoListChangesListener {
                override fun fileSelected(file: LocalVideoFileData) {
                    openVideo(file)
                }

                override fun folderSelected(folder: List<LocalVideoFileData>) {
                    // Rebuilds the actions so they match the fragment's inFolder state after a
                    // folder is opened.
                    updateActions()
                }
            }
        }

        super.onCreate()
        addControl(videosFragment)
    }

    override fun onStart() {
        super.onStart()
        // Each start resets the scene to invisible and sets full opacity as the target alpha.
        alpha = 0.0f
        setTargetAlpha(1.0f)
    }
}
