/*
 * Screen contract for onboarding paging: show the next page, or move to the next fragment.
 */
package com.bravebex.onboarding.views

import com.bravebex.main.BaseMvpView

interface OnboardingView : BaseMvpView {
    fun showNextPage()

    fun onNextFragment()
}
