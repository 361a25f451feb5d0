/*
 * Runs an onboarding screen that lists the runtime permissions the app declares but does not hold,
 * lets the user tick which to request, and moves on once none remain or the user skips. onCreate
 * builds the item list, and onResume prunes granted items and pushes the list to the view.
 * onRequestButtonClick either asks the system or sends the user to app settings.
 * onPermissionResult flags each requested permission in default shared preferences and may show a
 * continue dialog whose answer returns through onEvent.
 */
package com.bravebex.onboarding.presenters

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import androidx.core.content.ContextCompat
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.onboarding.events.ContinueDialogEvent
import com.bravebex.onboarding.models.PermissionItem
import com.bravebex.onboarding.views.PermissionsView
import `in`.bravebex.launcher.setProperty
import `in`.bravebex.launchers.base.R

class PermissionsPresenter : BaseMvpPresenter<PermissionsView>() {

    private var permissionItems = emptyList<PermissionItem>()
    /**
     * These permissions are never listed for the user, whether granted or not.
     */
    private val skippedPermissions = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            "com.android.vending.BILLING",
            "com.google.android.c2dm.permission.RECEIVE")

    /**
     * Lazy so the context is read on first use; a null context or an unmapped permission ends up
     * as an empty title through the fallback in getMissingPermissions.
     */
    private val permissionTitles by lazy {
        mapOf(Manifest.permission.READ_EXTERNAL_STORAGE to context?.getString(R.string.base_permission_storage_title),
                Manifest.permission.CAMERA to context?.getString(R.string.base_permission_camera_title),
                Manifest.permission.RECORD_AUDIO to context?.getString(R.string.base_permission_record_audio_title),
                Manifest.permission.READ_CONTACTS to context?.getString(R.string.base_permission_contacts_title))
    }

    private val permissionCauses by lazy {
        mapOf(Manifest.permission.READ_EXTERNAL_STORAGE to context?.getString(R.string.base_permission_storage_cause),
                Manifest.permission.CAMERA to context?.getString(R.string.base_permission_camera_cause),
                Manifest.permission.RECORD_AUDIO to context?.getString(R.string.base_permission_record_audio_cause),
                Manifest.permission.READ_CONTACTS to context?.getString(R.string.base_permission_contacts_cause))
    }

    private fun getMissingPermissions(context: Context): List<PermissionItem> {
        // requestedPermissions is null when the package declares none, so the list is then empty.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)

        val permissions = packageInfo.requestedPermissions ?: emptyArray()

        return permissions.asIterable()
                .filter { !(skippedPermissions.contains(it) || isPermissionGranted(context, it)) }
                .map { PermissionItem(it, permissionTitles[it] ?: "", permissionCauses[it] ?: "") }

    }

    /**
     * Filters only the list built in onCreate, so a permission dropped here is never added back.
     */
    private fun filterUngrantedPermissions(context: Context): List<PermissionItem> {
        return permissionItems.filter { !(skippedPermissions.contains(it.permission) || isPermissionGranted(context, it.permission)) }
    }

    override fun onCreate(context: Context) {
        super.onCreate(context)

        permissionItems = getMissingPermissions(context)
    }

    fun onEvent(event: ContinueDialogEvent) {
        if (event.confirm) {
            view?.openNextFragment()
        } else {
            view?.updatePermissions()
        }
    }

    fun onPermissionResult(permissions: List<String>) {
        context?.apply {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            val editor = sharedPreferences.edit()
            permissions.forEach {
                // Every permission passed in is flagged, whatever its result; onRequestButtonClick
                // reads this flag under the same permission-name key to tell whether it was asked
                // before.
                editor.putBoolean(it, true)
            }
            editor.apply()
            // Some listed permissions are still off: the user may go on without them or go back.
            if (filterUngrantedPermissions(this).isNotEmpty()) {
                view?.showContinueDialog()
            }
        }
        view?.setRequestButtonEnable(true)
    }

    fun onPermissionSelectionChanged(permission: String, checked: Boolean) {
        // Items are changed in place, and the same list is sent again so the view redraws its
        // check marks.
        permissionItems.filter { it.permission == permission }.forEach { it.checked = checked }
        view?.setPermissions(permissionItems)
    }

    fun onPolicyButtonClick() {
        view?.showPolicy()
    }

    fun onRequestButtonClick() {

        // For example, three items with two checked gives two to request; with none checked the
        // screen simply advances.
        val permissions = permissionItems.filter { it.checked }
        if (permissions.isEmpty()) {
            view?.openNextFragment()
        } else {
            context?.setProperty("PERMISSIONS_SHOWN", true)
            view?.setRequestButtonEnable(false)
            // the system dialog can only be shown if no permission was permanently denied before
            val isTheOnly =
                    permissions.all {
                        view?.shouldShowRequestPermissionRationale(it.permission) == true ||
                                !PreferenceManager.
                                        getDefaultSharedPreferences(context).
                                        getBoolean(it.permission, false)
                    }
            if (isTheOnly) {
                view?.requestPermissions(permissions.map { it.permission })
            } else {
                // Re-enabled here because no permission result will arrive to do it.
                view?.setRequestButtonEnable(true)
                view?.showGoToApplicationInfoDialog()
            }
        }

    }

    override fun onResume() {
        super.onResume()

        // Runs on every return, such as from app settings, so newly granted items drop out; an
        // empty list advances, yet setPermissions is still called.
        context?.let { permissionItems = filterUngrantedPermissions(it) }
        if (permissionItems.isEmpty()) {
            view?.openNextFragment()
        }

        view?.setPermissions(permissionItems)
    }

    fun onSkipButtonClick() {
        view?.openNextFragment()
    }

    fun onTermsButtonClick() {
        view?.showTerms()
    }

    private fun isPermissionGranted(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
