/*
 * Orientation screen contract: settings, QR tutorial, forum, mobile fragments, opening VR with a
 * headset type, and headset selection.
 */
package com.bravebex.onboarding.views

import com.bravebex.main.BaseMvpView

interface OrientationView : BaseMvpView {
    fun openSettings()
    fun showQRTutorial()
    fun showForum()
    fun startMobileFragments()
    fun openVr(headsetType: Int)
    fun onBack()
    fun setHeadsetType(headsetType: Int)
    fun setHeadsetSelection(isDaydream: Boolean)
}
