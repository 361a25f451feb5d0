/*
 * Holds at most one key event listener and forwards events to it. attach replaces any earlier
 * listener, and dispatch does nothing while none is attached.
 */
package com.bravebex.vr.headphones

import android.view.KeyEvent

object KeyEventDispatcher
{
    private var keyEventListener: KeyEventListener? = null

    fun dispatch(event: KeyEvent)
    {
        keyEventListener?.onKeyEvent(event)
    }

    fun attach(listener: KeyEventListener)
    {
        keyEventListener = listener
    }

    fun detach()
    {
        keyEventListener = null
    }
}
