/*
 * Pages through onboarding content, moving to the next fragment after the last page or on skip,
 * and marks onboarding as shown once started.
 */
package com.bravebex.onboarding.presenters

import com.bravebex.main.BaseMvpPresenter
import com.bravebex.onboarding.views.OnboardingView
import `in`.bravebex.launcher.setProperty

class OnboardingPresenter : BaseMvpPresenter<OnboardingView>() {
    fun onNextPage(page: Int, max: Int) {
        // page is zero-based: with max 3, page 1 shows the next page while page 2 moves on to the
        // next fragment.
        if (page + 1 < max) {
            view?.showNextPage()
        } else {
            view?.onNextFragment()
        }
    }

    fun onSkipButtonClick() {
        view?.onNextFragment()
    }

    override fun onStart() {
        super.onStart()
        // The flag is set as soon as the screen starts, not when the user finishes.
        context?.let {
            it.setProperty("MULTISCREEN_ONBOARDIND_SHOWN", true)
        }
    }
}
