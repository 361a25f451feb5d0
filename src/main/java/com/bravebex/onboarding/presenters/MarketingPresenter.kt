/*
 * Loads a fixed page into the view on start and leaves the screen on proceed or when that page
 * fails.
 */
package com.bravebex.onboarding.presenters

import com.bravebex.main.BaseMvpPresenter
import com.bravebex.onboarding.views.MarketingView

class MarketingPresenter : BaseMvpPresenter<MarketingView>() {
    private val url = "http://popup.example/popup/"

    fun onError(url: String) {
        // Errors reported for any other URL are ignored.
        if (url == this.url) {
            view?.onBack()
        }
    }

    fun onProceedButtonClick() {
        view?.onBack()
    }

    override fun onStart() {
        super.onStart()
        view?.loadUrl(url)
    }
}
