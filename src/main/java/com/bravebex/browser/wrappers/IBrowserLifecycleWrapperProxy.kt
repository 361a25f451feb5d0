/*
 * Declares one callback, with no arguments or result, for signalling browser readiness.
 */
package com.bravebex.browser.wrappers

interface IBrowserLifecycleWrapperProxy {
    fun onBrowserReady()
}
