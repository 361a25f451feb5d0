/*
 * A WebView that a pool can reuse. deactivate detaches any client and blanks the page, so a reused
 * instance starts empty. activate does nothing.
 */
package com.bravebex.networking.pulse.services.data

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bravebex.infrastructure.pool.PooledObject

class PooledWebView(context: Context): WebView(context), PooledObject {
    companion object {
        private val emptyClient: WebViewClient = object : WebViewClient() {
        }
    }

    override fun activate() {}

    /**
     * Detaches the current client and clears the loaded page.
     */
    override fun deactivate() {
        // Swapping in the shared no-op client keeps the previous client from getting callbacks for
        // the about:blank load.
        webViewClient = emptyClient
        loadUrl("about:blank")
    }

    /**
     * Sets layout params, then measures and lays the view out at 0,0 with the given size.
     */
    fun resize(width: Int, height: Int) {
        layoutParams = ViewGroup.LayoutParams(width, height)
        measure(View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST)
        layout(0, 0, width, height)
    }
}
