// Stand-in for florent37 runtime-permission (kotlin): the result of a request, and the exception
// a request with any refused permission ends in.
package com.github.florent37.runtimepermission.kotlin

import androidx.fragment.app.Fragment
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class PermissionResult(
    val accepted: List<String>,
    val denied: List<String>,
    val foreverDenied: List<String>,
    internal val fragment: Fragment,
)

class PermissionException(val permissionResult: PermissionResult) : Exception() {
    val accepted get() = permissionResult.accepted
    val denied get() = permissionResult.denied
    val foreverDenied get() = permissionResult.foreverDenied

    fun hasDenied() = denied.isNotEmpty()

    fun hasForeverDenied() = foreverDenied.isNotEmpty()

    /** Asks once more for the permissions refused without "don't ask again". */
    fun askAgain() {
        permissionResult.fragment.requestPermissions(denied.toTypedArray(), REQUEST_CODE)
    }

    fun goToSettings() {
        val activity = permissionResult.fragment.requireActivity()
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }

    companion object {
        const val REQUEST_CODE = 23
    }
}
