/*
 * Translates a numeric code from the caller into an Android permission and reports whether
 * ApplicationConfiguration considers it granted.
 */
package com.bravebex.android_core.permissions

import android.Manifest
import com.bravebex.android_core.UsedInUnity
import com.bravebex.application.ApplicationConfiguration

@UsedInUnity
object PermissionsHelper {
    fun checkPermissionGranted(permission: String): Boolean {
        return ApplicationConfiguration.isPermissionGranted(permission)
    }

    @JvmStatic
    fun ensurePermission(num: Int): Boolean {
        // Only codes 1 and 2 map to a permission; any other value, such as 0 or 3, returns false
        // without checking anything.
        val permission: String = when (num) {
            1 -> Manifest.permission.READ_EXTERNAL_STORAGE
            2 -> Manifest.permission.RECORD_AUDIO
            else -> return false
        }

        return checkPermissionGranted(permission)
    }
}
