/*
 * Holds compile-time constants for scene distance bounds and for preference and package string
 * keys; callers read them directly and nothing here carries behavior or state.
 */
package com.bravebex.main.scenes

object SettingsConstants {

    const val MIN_SCENE_DISTANCE = 23.5f
    const val MAX_SCENE_DISTANCE = 30f
    const val MIN_SCENE_DISTANCE_OLD = 16f
    const val MAX_SCENE_DISTANCE_OLD = 24f
    const val INACTIVE_DISTANCE = 8f

    const val PREF_DEFAULT_SCENE_Z2 = "DEFAULT_SCENE_Z2"
    const val PREF_DEFAULT_SCENE_Z = "DEFAULT_SCENE_Z"

    const val shellPackageName = "in.bravebex.shell"
    const val perfName = "braveBexLauncherSettings"
    const val dontAskAgainKey = "dontaskagain"
    const val PREF_ADULT_FILTER = "ADULT_FILTER"
}
