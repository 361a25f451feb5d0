/*
 * Screen contract for a page that loads a URL and can go back.
 */
package com.bravebex.onboarding.views

import com.bravebex.main.BaseMvpView

interface MarketingView : BaseMvpView {
    fun loadUrl(url: String)

    fun onBack()
}
