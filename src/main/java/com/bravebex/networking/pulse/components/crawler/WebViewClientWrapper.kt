/*
 * Calls onPageLoadedFinally when a load finishes with no redirect pending. Starting a page or
 * overriding a URL marks the view busy. A redirect caught during a load makes the next finish be
 * ignored and clears the flag.
 */
package com.bravebex.networking.pulse.components.crawler

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

open class WebViewClientWrapper : WebViewClient() {
    private var idle = true
    private var redirected: Boolean = false

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (!redirected) {
            idle = true
        }

        if (idle && !redirected) {
            onPageLoadedFinally(view, url)
        } else {
            redirected = false
        }
    }

    open fun onPageLoadedFinally(view: WebView?, url: String?) {

    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        idle = false
    }

    /**
     * Every URL is loaded in this same view and true is returned, so the WebView does not also
     * load it itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (!idle) {
            redirected = true
        }

        idle = false
        url?.let { view?.loadUrl(it) }
        return true
    }
}
