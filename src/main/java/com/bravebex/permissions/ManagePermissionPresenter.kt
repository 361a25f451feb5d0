/*
 * Builds the permission rows for the camera, microphone and storage permissions. Each row is
 * seeded with the grant state checked at build time. The presenter pushes the rows to the view
 * each time onStart runs, so changes made outside the app appear on return.
 */
package com.bravebex.permissions

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.bravebex.main.BaseMvpPresenter
import `in`.bravebex.shell.R

class ManagePermissionPresenter : BaseMvpPresenter<ManagePermissionView>() {
    override fun onStart() {
        super.onStart()
        // Rebuilds the rows on every start instead of caching them, so the states stay in line
        // with the system.
        view?.setSettings(createSettingItems())
    }

    private fun createSettingItems(): List<SettingItem<*>> {
        val context = context
        val settingItems: MutableList<SettingItem<*>> = mutableListOf()

        // Without a context the view receives an empty list and shows no rows.
        return if (context == null) {
            emptyList()
        } else {
            // The order of insertion (camera, microphone, storage) becomes the adapter's item
            // order and therefore the indices of the rows.
            settingItems += PermissionSettingItem(PermissionSettingModel(
                    Manifest.permission.CAMERA,
                    ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED),
                    R.string.shell_permissions_camera_title,
                    R.string.shell_permissions_camera_explanation)

            settingItems += PermissionSettingItem(PermissionSettingModel(
                    Manifest.permission.RECORD_AUDIO,
                    ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED),
                    R.string.shell_permissions_microphon_title,
                    R.string.shell_permissions_microphon_explanation)

            settingItems += PermissionSettingItem(PermissionSettingModel(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED),
                    R.string.shell_permissions_storage_title,
                    R.string.shell_permissions_storage_explanation)

            settingItems
        }
    }
}
