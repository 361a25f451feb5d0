/*
 * Runs the startup splash: a logo fades and grows in, holds, then fades and shrinks out before a
 * home scene replaces this one. On onStart, a timer animation with no target leads into the show
 * animation, whose end starts a second timer. When that timer ends, the sprite buckets are
 * registered and startFinishAnimation is set. onUpdate polls until three of those sprites can be
 * fetched, then clears the flag and runs the exit animation. The exit animation's end picks the
 * home scene from the sticky configuration event and dismisses the splash.
 */
package com.bravebex.main.scenes

import android.graphics.BitmapFactory
import com.bravebex.basevr.controls.Entity
import com.bravebex.basevr.controls.ImageControl
import com.bravebex.basevr.events.CommonConfigurationEvent
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.ResourcesManager
import com.bravebex.basevr.framework.Scene
import com.bravebex.main.R
import com.bravebex.main.component.FloatAnimation
import com.bravebex.main.scenes.daydream.DaydreamHomeScene
import de.greenrobot.event.EventBus
import kotlin.math.PI

class LogoScene(bravebexContext: BravebexContext) : Scene(bravebexContext) {
    private lateinit var logo: ImageControl
    private var startFinishAnimation: Boolean = false

    private fun startCurrentDialogue() {
        // At value 0 the logo is opaque at scale 0.8; at value 1 it is transparent at scale 0.
        startAnimation(object : FloatAnimation(1, ANIMATE_ALPHA_TIME) {
            override fun onAnimate(target: Entity?, value: Float) {
                target?.setAlpha(1.0f - value)
                target?.setScale(0.8f - value * 0.8f)
            }

            override fun onStop(target: Entity?) {
                // Viewer type 1 opens the Daydream home scene
                if (EventBus.getDefault().getStickyEvent(CommonConfigurationEvent::class.java)?.viewerType == 1) {
                    sceneManager.show(DaydreamHomeScene(bravebexContext))
                } else {
                    // A missing sticky configuration event makes the comparison null == 1, which
                    // is false, so MainHomeScene is the fallback.
                    sceneManager.show(MainHomeScene(bravebexContext))
                }
                // Dismisses only after the next scene has been passed to the scene manager.
                dismiss()
            }
        }, logo, "finish", resourcesManager.decelerateInterpolator)
    }

    private fun showNextDialogue() {
        // At value 0 the logo is invisible at scale 0.2, the scale set in onCreate; at value 1 it
        // is opaque at full scale 1.0.
        startAnimation(object : FloatAnimation(1, ANIMATE_ALPHA_TIME) {
            override fun onAnimate(target: Entity?, value: Float) {
                target?.setAlpha(value)
                target?.setScale(0.2f + value * 0.8f)
            }

            override fun onStop(target: Entity?) {
                playWaitAnimation()
            }
        }, logo, "show", resourcesManager.accelerateInterpolator)
    }

    private fun playStartupAnimation() {
        // Forces full transparency so the show animation always starts from an invisible logo.
        logo.setAlpha(0f)

        // With a null target this animation changes nothing on screen and only delays
        // showNextDialogue by ANIMATE_START_DELAY ms.
        startAnimation(object : FloatAnimation(1, ANIMATE_START_DELAY) {
            override fun onStop(target: Entity?) {
                showNextDialogue()
            }
        }, null, "startup", resourcesManager.linearInterpolator)
    }

    private fun playWaitAnimation() {
        startAnimation(object : FloatAnimation(1, ANIMATE_WAIT_DELAY) {
            override fun onStop(target: Entity?) {
                // Buckets are registered first, and only then is the flag set that lets onUpdate
                // begin polling for their sprites.
                loadResources(resourcesManager)
                startFinishAnimation = true
            }
        }, null, "wait", resourcesManager.linearInterpolator)
    }

    override fun onCreate() {
        super.onCreate()

        // 3π/4 is about 2.36 radians, half the range MainHomeScene uses.
        setRangeY((3 * PI / 4).toFloat())

        setCursorVisible(false)
        setRecenterVisible(false)

        logo = ImageControl()
        ControlsBuilder.setBaseProperties(logo, 0f, 0f, 0f, 0.5f, 0.5f, 6f, 6f)
        logo.setImageBitmap(BitmapFactory.decodeResource(resourcesManager.resources, R.drawable.main_loading_logo))
        logo.setScale(0.2f)
        logo.setAlpha(0f)
        addControl(logo)
    }

    override fun onStart() {
        super.onStart()

        sceneManager.skybox = null

        playStartupAnimation()
    }

    /**
     * Runs every frame; the exit animation starts at most once per arming because the flag is
     * cleared in the same step.
     */
    override fun onUpdate(timeMs: Long) {
        super.onUpdate(timeMs)

        // Finish only once the sprite buckets have been loaded
        if (startFinishAnimation
                && resourcesManager.getSprite("keyboard.json", "zero_key") != null
                && resourcesManager.getSprite("shell.json", "arrow_left_pressed") != null
                && resourcesManager.getSprite("videoplayer.json", "2d_view_mode") != null) {
            startFinishAnimation = false
            startCurrentDialogue()
        }
    }

    companion object {
        /**
         * Only this duration has a private setter; the two delays can be reassigned from outside.
         */
        var ANIMATE_ALPHA_TIME:Long=300
            private set
        var ANIMATE_START_DELAY:Long=300
        var ANIMATE_WAIT_DELAY:Long=2000

        /**
         * Registers five sprite buckets, while onUpdate waits only on keyboard, shell and
         * videoplayer sprites.
         */
        fun loadResources(resourcesManager: ResourcesManager) {
            resourcesManager.addSpriteBucket("emotions.json", R.drawable.emotions)
            resourcesManager.addSpriteBucket("shell.json", R.drawable.shell)
            resourcesManager.addSpriteBucket("keyboard.json", R.drawable.keyboard)
            resourcesManager.addSpriteBucket("videoplayer.json", R.drawable.videoplayer)
            resourcesManager.addSpriteBucket("browser.json", R.drawable.browser)
        }
    }
}
