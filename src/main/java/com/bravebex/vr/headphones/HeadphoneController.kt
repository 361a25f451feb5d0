/*
 * Reports key events to a listener as strings. start attaches an internal listener to the shared
 * KeyEventDispatcher, and stop clears it. The dispatcher holds only one listener, so a second
 * started controller replaces this one, and any controller's stop detaches whichever is attached.
 */
package com.bravebex.vr.headphones

import android.view.KeyEvent
import com.bravebex.android_core.UsedInUnity

@UsedInUnity
class HeadphoneController(private val listener: IHeadphonesEventListener? = null)
{
    private val keyEventListener = object : KeyEventListener()
    {
        override fun onKeyEvent(keyEvent: KeyEvent)
        {
            // With a null listener, events are dropped; key code 24 is reported as
            // "KEYCODE_VOLUME_UP".
            listener?.onEvent(actionToString(keyEvent.action), KeyEvent.keyCodeToString(keyEvent.keyCode))
        }
    }

    fun start()
    {
        KeyEventDispatcher.attach(keyEventListener)
    }

    fun stop()
    {
        KeyEventDispatcher.detach()
    }

    private fun actionToString(actionCode: Int): String
    {
        // Action codes other than these three become "ACTION_UNKNOW".
        return when (actionCode)
        {
            KeyEvent.ACTION_DOWN ->
            {
                "ACTION_DOWN"
            }
            KeyEvent.ACTION_MULTIPLE ->
            {
                "ACTION_MULTIPLE"
            }
            KeyEvent.ACTION_UP ->
            {
                "ACTION_UP"
            }
            else ->
            {
                "ACTION_UNKNOW"
            }
        }
    }
}
