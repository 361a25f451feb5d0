/*
 * Next and skip both advance; sharing works only once the referral link has loaded, then records
 * LINK_SHARED and enables the next button.
 */
package com.bravebex.onboarding.presenters

import com.bravebex.onboarding.views.VoyagerFirstTimeView
import `in`.bravebex.launcher.setProperty
import `in`.bravebex.launcher.utils.Utils

class VoyagerFirstTimePresenter : VoyagerPresenter<VoyagerFirstTimeView>() {

    fun onNextClick() {
        view?.onNextFragment()
    }

    fun onSkipClick() {
        view?.onNextFragment()
    }

    fun onShareClick() {
        if (url.isNotEmpty()) {
            context?.let { Utils.shareLink(it, url) }
            context?.setProperty("LINK_SHARED", true)
            view?.setNextButtonEnabled()
        }
    }
}
