/*
 * Reports whether the app currently holds the read-contacts permission by comparing the runtime
 * check against the granted constant.
 */
package `in`.bravebex.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionsUtils {

    fun isContactsGranted(context : Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
    }
}
