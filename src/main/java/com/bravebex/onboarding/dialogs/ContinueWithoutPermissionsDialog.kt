/*
 * Warns that not all permissions are enabled and reports the user's choice on the default
 * EventBus. The positive button posts ContinueDialogEvent(true) and the negative one posts
 * ContinueDialogEvent(false).
 */
package com.bravebex.onboarding.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.onboarding.events.ContinueDialogEvent

import de.greenrobot.event.EventBus

import `in`.bravebex.launcher.dialogs.DialogFragmentWithContext
import `in`.bravebex.launchers.base.R

class ContinueWithoutPermissionsDialog : DialogFragmentWithContext() {
    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        // Touching outside does not close the dialog, which steers the user toward one of the two
        // buttons.
        return MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .title(getString(R.string.base_warning_dialog_title))
                .content(getString(R.string.base_not_all_permissions_enabled_message))
                .positiveText(getString(R.string.base_continue_dialog_positive))
                .negativeText(getString(R.string.base_continue_dialog_negative))
                .onPositive { _, _ -> EventBus.getDefault().post(ContinueDialogEvent(true)) }
                .onNegative { _, _ -> EventBus.getDefault().post(ContinueDialogEvent(false)) }
                .build()
    }
}
