/*
 * Sends the tutorial's close and skip taps back and its help button to the controller page.
 */
package com.bravebex.onboarding.presenters

import com.bravebex.main.BaseMvpPresenter
import com.bravebex.onboarding.views.QrTutorialView

class QrTutorialPresenter : BaseMvpPresenter<QrTutorialView>() {
    fun onCloseClick() {
        view?.onBack()
    }

    fun onSkipClick() {
        view?.onBack()
    }

    fun onTellMeHowButtonClick() {
        view?.showControllerPage()
    }
}
