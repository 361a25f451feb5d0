/*
 * Receives GeckoView content-blocking events and only logs the URI of each loaded or blocked
 * resource under the "DelegateWrapper" tag, without changing what Gecko does.
 */
package com.bravebex.browser.wrappers

import android.util.Log
import org.mozilla.geckoview.ContentBlocking
import org.mozilla.geckoview.GeckoSession

class ContentBlockingDelegateWrapper : ContentBlocking.Delegate {
    override fun onContentLoaded(session: GeckoSession, event: ContentBlocking.BlockEvent) {
        Log.d("DelegateWrapper", "content loaded: " + event.uri)
    }

    override fun onContentBlocked(session: GeckoSession, event: ContentBlocking.BlockEvent) {
        Log.d("DelegateWrapper", "content blocked: " + event.uri)
    }
}
