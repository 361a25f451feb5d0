/*
 * Decides when the orientation screen hands off to VR and keeps the chosen headset type in step
 * with the view. On attach it tells the view whether headset selection applies, from the Daydream
 * build flag, and loads any stored headsetViewerType. On each resume it rechecks orientation and
 * pushes the current type to the view. The other handlers forward a click straight to a view
 * method.
 */
package com.bravebex.onboarding.presenters

import android.content.res.Configuration
import com.bravebex.infrastructure.IBuildConfigWrapper
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.onboarding.views.OrientationView
import `in`.bravebex.launcher.getProperty
import `in`.bravebex.launcher.setProperty
import javax.inject.Inject

class OrientationPresenter @Inject constructor(
        private val buildConfigWrapper: IBuildConfigWrapper
) : BaseMvpPresenter<OrientationView>() {
    // Only Daydream builds may use a headset type other than 0
    var headsetType = -1
        set(value) {
            // Writes pass through this setter, so onHeadsetChanged and attachView both store 0 on
            // builds where isDaydream is false.
            field = when {
                buildConfigWrapper.isDaydream -> value
                else -> 0
            }
        }

    fun checkOrientation() {
        context?.let {
            // Any orientation other than portrait opens VR at once with the current type, which
            // also happens on every resume.
            if (it.resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                view?.openVr(headsetType)
            }
        }
    }

    fun onBackClick() {
        view?.onBack()
    }

    fun onForumButtonClick() {
        view?.showForum()
    }

    fun onHeadsetChanged(headsetType: Int) {
        // Repeating the current value skips both the store and the view update.
        if (this.headsetType != headsetType) {
            this.headsetType = headsetType
            view?.setHeadsetType(headsetType)
        }
    }

    fun onMobileClick() {
        view?.startMobileFragments()
    }

    override fun onResume() {
        super.onResume()
        checkOrientation()
        view?.setHeadsetType(headsetType)
    }

    fun onSettingsButtonClick() {
        view?.openSettings()
    }

    fun onSkipClick() {
        view?.openVr(headsetType)
    }

    fun onUsingControllerCheckboxClick(enabled: Boolean) {
        context?.let {
            // Nothing is stored when no context is attached.
            it.setProperty(PREFERENCE_QR_CONTROLLERS, enabled)
        }
    }

    fun onUsingControllerClick() {
        view?.showQRTutorial()
    }

    override fun attachView(v: OrientationView) {
        super.attachView(v)
        v.setHeadsetSelection(buildConfigWrapper.isDaydream)
        context?.let { context ->
            val headsetViewerType = context.getProperty("headsetViewerType", -1)
            // -1 is the default for a missing property, and then headsetType keeps its current
            // value.
            if (headsetViewerType > -1) {
                headsetType = headsetViewerType
                v.setHeadsetType(headsetViewerType)
            }
        }
    }

    companion object {
        const val PREFERENCE_QR_CONTROLLERS = "PREFERENCE_QR_CONTROLLERS"
    }
}
