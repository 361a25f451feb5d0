/*
 * Moves the congrats screen on to the next fragment when home is pressed.
 */
package com.bravebex.onboarding.presenters

import com.bravebex.onboarding.views.VoyagerCongratsView

class VoyagerCongratsPresenter : VoyagerPresenter<VoyagerCongratsView>() {

    fun onHomeButtonClick() {
        // With no view attached, the click does nothing.
        view?.onNextFragment()
    }
}
