/*
 * Declares two session callbacks, each receiving only an integer session id.
 */
package com.bravebex.browser.wrappers

interface IGeckoSessionListenerWrapperProxy {
    fun OnActiveSessionIdChanged(sessionId: Int)
    fun OnSessionKilled(sessionId: Int)
}
