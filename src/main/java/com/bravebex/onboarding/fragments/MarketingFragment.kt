/*
 * Hosts a WebView whose content is chosen by a MarketingPresenter. The presenter pushes URLs in
 * through loadUrl, and HTTP errors from the page are reported back to it. The proceed button and
 * back navigation are also routed through the presenter and the view interface.
 */
package com.bravebex.onboarding.fragments

import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button

import com.bravebex.main.BaseMvpFragment
import com.bravebex.onboarding.R
import com.bravebex.onboarding.presenters.MarketingPresenter
import com.bravebex.onboarding.views.MarketingView

class MarketingFragment : BaseMvpFragment<MarketingView, MarketingPresenter>(), MarketingView {
    companion object {
        fun newInstance() = MarketingFragment()
    }

    override val baseView = this
    override val contentResId = R.layout.fragment_marketing

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WebView>(R.id.webView).apply {
            // The client has to be attached before any loadUrl call, or error responses from that
            // load never reach the presenter.
            webViewClient = object : WebViewClient() {
                @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                override fun onReceivedHttpError(view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                    super.onReceivedHttpError(view, request, errorResponse)

                    // A null request still yields a call, because toString on a null gives the
                    // string "null".
                    presenter.onError(request?.url.toString())
                }
            }
        }

        requireView().findViewById<Button>(R.id.proceedButtonView).setOnClickListener {
            presenter.onProceedButtonClick()
        }
    }

    /**
     * The safe calls make this a no-op when there is no view yet or the view has been destroyed.
     */
    override fun loadUrl(url: String) {
        view?.findViewById<WebView>(R.id.webView)?.loadUrl(url)
    }

    override fun onBack() {
        baseActivity.onBackPressed()
    }

    override fun createPresenter() = MarketingPresenter()

    override fun showProgress() {}

    override fun hideProgress() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
