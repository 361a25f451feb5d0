/*
 * Shows the permission rows in a RecyclerView. The presenter supplies SettingItems through
 * setSettings, and the adapter listener receives taps. A tap either starts a system permission
 * request or shows a dialog pointing to the app info screen. The fragment then writes each result
 * into the row's model and into default shared preferences, one true flag per requested permission
 * name. That flag later decides whether a fresh system request is still worth making. Both the
 * listener and the result handler use the request code as the key for looking up the row.
 */
package com.bravebex.permissions

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.bravebex.infrastructure.FdLog
import com.bravebex.main.BaseMvpFragment
import `in`.bravebex.shell.R
import `in`.bravebex.launcher.dialogs.GoToApplicationInfoDialog

class ManagePermissionFragment : BaseMvpFragment<ManagePermissionView, ManagePermissionPresenter>(), ManagePermissionView {
    override val contentResId = R.layout.fragment_base_settings

    /**
     * Created on first access from onViewCreated or setSettings. The listener's request code is
     * used both as an index into items and as the key for getItemPosition.
     */
    protected val settingsAdapter by lazy {
        SettingsGroupAdapter().apply {
            listener = object : SettingsGroupAdapter.SettingsListener {
                override fun requestPermissions(requestCode: Int, permissions: Array<String>) {
                    for (permission in permissions) {
                        FdLog.d(TAG, "shouldShowRequestPermissionRationale($permission) ${shouldShowRequestPermissionRationale(permission)}")
                    }
                    // True only when every permission is denied and either the system would show a
                    // rationale or no flag has been stored for it yet. On a first tap, the
                    // permission is denied with no flag, so a request is made. After a denial with
                    // "don't ask again", there is no rationale and the flag is true, so the dialog
                    // is shown. A granted permission also makes this false, and so does an empty
                    // array.
                    val needToRequest = permissions.all {
                        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                        ContextCompat.checkSelfPermission(
                                context as Context,
                                it
                        ) == PackageManager.PERMISSION_DENIED
                                && (ActivityCompat.shouldShowRequestPermissionRationale(baseActivity, it) || sharedPreferences.getBoolean(it, false).not())
                    }

                    if (needToRequest) {
                        requestPermissions(permissions, requestCode)
                    } else {
                        val dialogTitle = getString(R.string.shell_permissions_app_info_dialog_title)
                        var dialogMessage = getString(R.string.shell_permissions_app_info_dialog_content)
                        // Requires that items[requestCode] is a SettingItem with a
                        // DoubleStateSettingModel; an unset state adds the "don't ask again" text
                        // before the dialog message.
                        val doubleStateSetting = ((items[requestCode] as SettingItem<*>).model as DoubleStateSettingModel)
                        if (!doubleStateSetting.state)
                            dialogMessage = getString(R.string.shell_permissions_dont_ask_again_message) + " " + dialogMessage

                        GoToApplicationInfoDialog.newInstance(dialogTitle, dialogMessage).show(childFragmentManager, "go_to_settings_confirmation")
                        // Rebinds the row from its unchanged model so the row again shows the
                        // stored state.
                        notifyItemChanged(getItemPosition(requestCode))
                    }
                }

                override fun openFragment(fragment: Fragment) {
                    baseActivity.replaceFragment(fragment, true)
                }
            }
        }
    }

    override val title: CharSequence
        get() = getString(R.string.shell_settings_permissions_title)

    /**
     * Updates a row only when the item at requestCode is a PermissionSettingItem and the returned
     * array equals exactly its single permission. An interrupted request with empty arrays is
     * therefore ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        for (permission in permissions) {
            FdLog.d(TAG, "shouldShowRequestPermissionRationale($permission) ${shouldShowRequestPermissionRationale(permission)}")
        }
        (settingsAdapter.items[requestCode] as? PermissionSettingItem)
                ?.model
                ?.let { model ->
                    if (arrayOf(model.permission).contentEquals(permissions)) {
                        // Granted only when every result is PERMISSION_GRANTED.
                        model.state = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                        val edit = sharedPreferences.edit()
                        // Marks each permission as asked once, so from then on needToRequest
                        // depends on the system rationale alone.
                        permissions.forEach {
                            edit.putBoolean(it, true)
                        }
                        edit.apply()
                        settingsAdapter.notifyItemChanged(settingsAdapter.getItemPosition(requestCode))
                    }
                }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaches the lazily built adapter and a vertical list; items set later through
        // setSettings appear in this list.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = settingsAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
    }


    override val baseView: ManagePermissionView
        get() = this

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun needToolbar() = true

    override fun needsUpButton() = true

    override fun showProgress() {}

    override fun hideProgress() {}

    override fun createPresenter() : ManagePermissionPresenter {
        return ManagePermissionPresenter()
    }

    companion object {
        private const val TAG = "SettingsFragment"
    }

    /**
     * Replaces the adapter's rows; the order of this list sets the positions that request codes
     * are looked up against.
     */
    override fun setSettings(settings: List<SettingItem<*>>) {
        settingsAdapter.items = settings
    }
}
