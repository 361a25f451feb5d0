/*
 * Defines a callback contract, annotated UsedInUnity, that receives each event as two strings: an
 * action and then a key.
 */
package com.bravebex.vr.headphones

import com.bravebex.android_core.UsedInUnity

@UsedInUnity
interface IHeadphonesEventListener {
    fun onEvent(action: String, key: String)
}
