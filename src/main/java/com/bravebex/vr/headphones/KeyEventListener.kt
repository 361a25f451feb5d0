/*
 * Base listener whose onKeyEvent ignores every event unless a subclass overrides it.
 */
package com.bravebex.vr.headphones

import android.view.KeyEvent

open class KeyEventListener()
{
    open fun onKeyEvent(keyEvent: KeyEvent)
    {

    }
}
