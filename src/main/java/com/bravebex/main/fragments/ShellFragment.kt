/*
 * Builds a two-column grid of buttons from the app ids in the sticky configuration and maps a
 * clicked id to an action. Most ids show a new scene. Some open a remote video search or a channel
 * with a source configuration, and the mobile app posts an exit request. Each button's uid is the
 * app id itself, which is how the click handler knows which app to open.
 */
package com.bravebex.main.fragments

import android.graphics.Color
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.events.ShowExitFromVrEvent
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.browser.scenes.BrowserScene
import com.bravebex.main.R
import com.bravebex.main.environment.MainModuleConfigurationEvent
import com.bravebex.main.scenes.LogoScene
import com.bravebex.market.scenes.MarketScene
import com.bravebex.mediavr.scenes.gallery.GalleryScene
import com.bravebex.mediavr.scenes.vree.VreeScene
import com.bravebex.remote.RemoteVideoSourceConfiguration
import com.bravebex.remote.scenes.ChannelScene
import com.bravebex.remote.scenes.RemoteVideoSearchScene
import com.bravebex.video.scenes.VideoListScene
import com.bravebex.vrapps.scenes.VrappsScene

/**
 * The "Apps" tab: one button per app of MainModuleConfigurationEvent.shellRightApps, two columns.
 * A button opens that app's scene; the mobile app is reached through the exit-from-VR dialog.
 */
class ShellFragment(bravebexContext: BravebexContext) : FrameLayout(bravebexContext) {

    /**
     * app is an app id, not a grid index. An id with no branch here does nothing.
     */
    private fun openApp(app: Int) {
        when (app) {
            MainModuleConfigurationEvent.APP_BRAVEBEX_MOBILE -> eventBus.post(ShowExitFromVrEvent(1004))
            MainModuleConfigurationEvent.APP_VIDEO -> sceneManager.show(VideoListScene(bravebexContext))
            MainModuleConfigurationEvent.APP_APPS -> sceneManager.show(VrappsScene(bravebexContext))
            MainModuleConfigurationEvent.APP_MARKET -> sceneManager.show(MarketScene(bravebexContext))
            MainModuleConfigurationEvent.APP_BROWSER -> sceneManager.show(BrowserScene(bravebexContext))
            MainModuleConfigurationEvent.APP_GALLERY -> sceneManager.show(GalleryScene(bravebexContext))
            MainModuleConfigurationEvent.APP_IMAGES_360 -> sceneManager.show(VreeScene(bravebexContext))
            // The YouTube channels the older shell opened for these ids (3D: type 1, 360: type 2).
            MainModuleConfigurationEvent.APP_YOUTUBE_3D -> showChannel("UCc_LTs0vXe7t6HvwGDgAcaQ", 1)
            MainModuleConfigurationEvent.APP_VIDEO_360 -> showChannel("UCzuqhhs6NWbgTzMuM09WKDQ", 2)
            // Searches of a source (0 YouTube, 1 Youku, 3 Vimeo) for a type (0 plain, 1 3D, 2 360).
            MainModuleConfigurationEvent.APP_YOUTUBE -> showSearch(0, 0)
            // Arguments are passed as type, then source, so this id gives type 2 with source 1.
            MainModuleConfigurationEvent.APP_YOUKU_360 -> showSearch(2, 1)
            MainModuleConfigurationEvent.APP_YOUKU -> showSearch(0, 1)
            MainModuleConfigurationEvent.APP_YOUKU_3D -> showSearch(1, 1)
            MainModuleConfigurationEvent.APP_VIMEO -> showSearch(0, 3)
            // No version has these apps' scenes: as the older shell did for an id without one, the
            // logo scene takes the home scene's place and then opens it again.
            MainModuleConfigurationEvent.APP_CAMERA, MainModuleConfigurationEvent.APP_EDITORS_CHOICE -> {
                // The active scene is read before show, so the later dismiss targets that scene
                // whatever show does to activeScene. With no active scene, only the logo scene is
                // shown.
                val home = sceneManager.activeScene
                sceneManager.show(LogoScene(bravebexContext))
                home?.dismiss()
            }
        }
    }

    /**
     * The source configuration is applied inside apply, before sceneManager.show receives the
     * scene.
     */
    private fun showSearch(videoType: Int, videoSource: Int) {
        sceneManager.show(RemoteVideoSearchScene(bravebexContext).apply {
            configureVideoSource(RemoteVideoSourceConfiguration(videoType, videoSource))
        })
    }

    /**
     * A channel always uses source 0; only its type varies.
     */
    private fun showChannel(channelId: String, videoType: Int) {
        sceneManager.show(ChannelScene(bravebexContext).apply {
            setChanelId(channelId)
            configureVideoSource(RemoteVideoSourceConfiguration(videoType, 0))
        })
    }

    override fun init() {
        super.init()
        // If the sticky configuration or its app list is missing, init adds no buttons.
        val apps = eventBus.getStickyEvent(MainModuleConfigurationEvent::class.java)?.shellRightApps ?: return
        // Titles are indexed by app id, so an id beyond the array gets an empty label.
        val titles = resourcesManager.resources.getStringArray(R.array.main_shell_app_titles)
        // Each button is half the width less 0.2, which leaves 0.1 margins and a 0.2 gap. For a
        // width of 10, buttons are 4.8 wide, at x 0.1 and x 5.1.
        val buttonWidth = width / 2f - 0.2f
        val buttonHeight = 1.6f
        apps.forEachIndexed { index, app ->
            val x = (index % 2) * width / 2f + 0.1f
            // Rows step by 1.8, which is 1.6 plus a 0.2 gap. Index 3 lands in the right column of
            // row 1, at y 1.8.
            val y = (index / 2) * (buttonHeight + 0.2f)
            addControl(ControlsBuilder.createSimpleButton(bravebexContext, x, y, 0f, 0f, 0f,
                    buttonWidth, buttonHeight, 0f, Color.WHITE, titles.getOrElse(app) { "" }, app,
                    object : OnControlClick {
                        override fun click(control: Control) {
                            openApp(control.uid.toInt())
                        }
                    }))
        }
    }
}
