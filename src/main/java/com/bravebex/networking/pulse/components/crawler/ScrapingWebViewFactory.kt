/*
 * Creates pooled web views for scraping, with JavaScript enabled, the given user agent, default
 * clients and a fixed 1080 by 2160 size.
 */
package com.bravebex.networking.pulse.components.crawler

import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import com.bravebex.infrastructure.pool.ObjectFactory
import com.bravebex.networking.pulse.services.data.PooledWebView

class ScrapingWebViewFactory(private val context: Context, private val userAgent: String) : ObjectFactory<PooledWebView> {

    override fun create(): PooledWebView {
        val webView = PooledWebView(context)
        webView.settings.javaScriptEnabled = true
        webView.settings.userAgentString = userAgent
        // A plain WebViewClient keeps link navigation inside this view instead of passing it to
        // another app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {}
        webView.resize(1080, 2160)
        return webView
    }

}
