/*
 * Screen contract for rating: rate and comment dialogs, a feedback notice, the store page, or
 * moving on.
 */
package com.bravebex.onboarding.views

import com.bravebex.main.BaseMvpView

interface RateAppView : BaseMvpView {
    fun openNextFragment()

    fun showCommentDialog()

    fun showFeedbackReceived()

    fun showGooglePlay()

    fun showRateDialog()
}
