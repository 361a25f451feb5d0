/*
 * Shows an alert dialog built from a custom layout, with a positive button that runs the caller's
 * callback and a negative button that only dismisses it. The button text colors are applied once
 * the dialog is shown, using the accent color for the positive button and the secondary color for
 * the negative one.
 */
package com.bravebex.startapppopups

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import androidx.core.content.ContextCompat

object InstallBrowserDialogBuilder {
    fun show(context: Context, onPositiveClicked: () -> Unit) {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.install_browser_dialog_layout, null)

        val alertDialog = AlertDialog.Builder(context)
            .setView(view)
            .setPositiveButton(R.string.install_submit) { dialog, _ ->
                onPositiveClicked()
            }
            .setNegativeButton(R.string.rate_cancel) { _, _ -> }
            .create()

        // Colors are set in the show listener because the dialog's buttons are looked up only
        // after show.
        alertDialog.setOnShowListener {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(
                ContextCompat.getColor(context,R.color.textColorAccent)
            )
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(
                ContextCompat.getColor(context,R.color.textColorSecondary)
            )
        }
        alertDialog.show()
    }
}
