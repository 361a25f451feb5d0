/*
 * Holds integer codes for shortcut types, with -1 meaning no type.
 */
package com.bravebex.tools

object ShortcutConstants {
    const val SHORTCUT_VR_TYPE = 0
    const val SHORTCUT_MOBILE_TYPE = 1
    const val SHORTCUT_EMPTY_TYPE = -1
}
