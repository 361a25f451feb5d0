/*
 * Screen contract for the QR tutorial: go back, or show the controller page.
 */
package com.bravebex.onboarding.views

import com.bravebex.main.BaseMvpView

interface QrTutorialView : BaseMvpView {
    fun onBack()

    fun showControllerPage()
}
