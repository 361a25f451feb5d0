/*
 * Declares abstract scroll, touch, move and hover input operations that take float coordinates,
 * for concrete subclasses to implement.
 */
package com.bravebex.browser.wrappers

import com.bravebex.browser.BrowserSession

abstract class AbstractGeckoInputInteractionWrapperObject {
    /**
     * The parameter is nullable, so implementations must handle having no session.
     */
    abstract fun setBrowserSession(browserSession: BrowserSession?)

    abstract fun sendScrollEvent(scrollX: Float, scrollY: Float)

    abstract fun sendTouchDownEvent(x: Float, y: Float)

    abstract fun sendTouchUpEvent(x: Float, y: Float)

    abstract fun sendMoveEvent(x: Float, y: Float, isDown: Boolean)

    abstract fun sendHoverEnterEvent(x: Float, y: Float)

    abstract fun sendHoverExitEvent(x: Float, y: Float)
}
