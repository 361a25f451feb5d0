/*
 * Keeps the package to install and forwards install and proceed clicks to the view.
 */
package com.bravebex.onboarding.presenters

import com.bravebex.main.BaseMvpPresenter
import com.bravebex.onboarding.views.InstallView

class InstallPresenter : BaseMvpPresenter<InstallView>() {
    var packageForInstall: String? = null

    fun onInstallButtonClick() {
        // Does nothing while packageForInstall is null.
        packageForInstall?.let {
            view?.showGooglePlay(it)
        }
    }

    fun onProceedButtonClick() {
        view?.onNext()
    }
}
