/*
 * Lists what a main view must do: switch among shell, logo, linking, permission, sign-in, market,
 * flat and VR-exit scenes, show remote or external video and external images, and start or stop a
 * sensor service.
 */
package com.bravebex.views

import android.os.Bundle

import com.bravebex.main.BaseMvpView
import `in`.bravebex.vree.ImageItem

interface MainView : BaseMvpView {
    fun showShellMobile()

    fun showLogoScene()

    fun showRemoteVideoScene(uid: String, title: String, icon: String, payloads: Bundle, mode: Int)

    fun showLinking()

    fun showPermissions()

    fun showSignInScene()

    fun showMarketScene(cleanTag: String, cleanFlag: Int)

    fun startSensorService()

    fun stopSensorService()

    fun showExternalVideoScene(filePath: String, title: String)

    fun showExternalImageScene(imageItem: ImageItem)

    fun showExitFromVrDialogScene(type: Int)

    fun showFlat()
}
