/*
 * Screen contract for an install step: open a package's store page, or go on.
 */
package com.bravebex.onboarding.views

import com.bravebex.main.BaseMvpView

interface InstallView : BaseMvpView {
    fun showGooglePlay(appPackage: String)

    fun onNext()
}
