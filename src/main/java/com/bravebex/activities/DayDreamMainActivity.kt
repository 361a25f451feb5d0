/*
 * Adapts the main activity to Daydream headsets. It creates a DaydreamApi before the base onCreate
 * runs and closes it on destroy. Exit-from-VR dialogs are routed through that API, and
 * remote-video scenes wait until Daydream setup completes. A single Handler carries both the
 * initial 2500 ms delay and the 500 ms polling, so clearing it in onDestroy cancels any pending
 * scene display.
 */
package com.bravebex.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.bravebex.basevr.scenes.ExitFromVrScene
import com.bravebex.presenters.DayDreamMainPresenter
import com.google.vr.ndk.base.DaydreamApi
import io.michaelrocks.lightsaber.getInstance

class DayDreamMainActivity : MainActivity() {

    override val mainPresenter: DayDreamMainPresenter
        get() = appInjector.getInstance(DayDreamMainPresenter::class)
    /**
     * Stays null if the activity was already finishing in onCreate, hence the safe calls below.
     */
    private var daydreamApi: DaydreamApi? = null
    private val setupHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        if (!isFinishing) {
            daydreamApi = DaydreamApi.create(this)
        }
        super.onCreate(savedInstanceState)
        setMagnetEnabled(false)
        resourcesManager.setRecenterButton(false)
    }

    override fun onDestroy() {
        // Drops pending setup polls so none run after the activity and its API are gone.
        setupHandler.removeCallbacksAndMessages(null)
        daydreamApi?.close()
        super.onDestroy()
    }

    override fun showExitFromVrDialogScene(type: Int) {
        daydreamApi?.exitFromVr(this, type, null)
    }

    override fun showRemoteVideoScene(uid: String, title: String, icon: String, payloads: Bundle, type: Int) {
        // Waits 2500 ms before the first setup check.
        setupHandler.postDelayed({
            showRemoteVideoWhenSetupReady(uid, title, icon, payloads, type, 0)
        }, 2500)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results other than OK are ignored. The request code is the type passed to exitFromVr.
        if (resultCode == Activity.RESULT_OK) {
            presenter.handleExitFromVr(requestCode)
        }
    }

    override fun actionCloseApp() {
        val activeScene = sceneManager.activeScene

        // An open exit scene handles closing itself. Otherwise only the task root runs the base
        // close, and any other activity just finishes.
        if (activeScene is ExitFromVrScene) {
            activeScene.exitFromVr()
        } else if (isTaskRoot) {
            super.actionCloseApp()
        } else {
            finish()
        }
    }

    // Polls every 500 ms until the Daydream setup has been completed, then shows the scene
    private fun showRemoteVideoWhenSetupReady(uid: String, title: String, icon: String, payloads: Bundle, type: Int, attempts: Int) {
        if (DaydreamApi.getDaydreamSetupCompleted(this)) {
            super.showRemoteVideoScene(uid, title, icon, payloads, type)
        } else {
            setupHandler.postDelayed({
                showRemoteVideoWhenSetupReady(uid, title, icon, payloads, type, attempts + 1)
            }, 500)
        }
    }
}
