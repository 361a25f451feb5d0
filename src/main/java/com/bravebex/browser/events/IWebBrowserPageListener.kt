/*
 * Single callback that receives a URL when a page-changed event is raised.
 */
package com.bravebex.browser.events

interface IWebBrowserPageListener {
    fun onPageChangedEvent(url: String)
}
