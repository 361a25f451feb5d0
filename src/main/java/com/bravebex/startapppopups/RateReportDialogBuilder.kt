/*
 * Shows a titled alert dialog containing a text field and a single submit button. On submit it
 * hands the typed text to the caller. Button colors are applied in the show listener, in the same
 * way as the other dialog builders in this package.
 */
package com.bravebex.startapppopups

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.EditText
import androidx.core.content.ContextCompat

object RateReportDialogBuilder {
    fun show(context: Context, onPositiveClicked: (String) -> Unit) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.rate_report_dialog_layout, null)
        // The field is looked up before the dialog is created so that the positive-button lambda
        // can capture it.
        val messageEditText = view.findViewById<EditText>(R.id.messageEditText)

        val alertDialog = AlertDialog.Builder(context)
            .setView(view)
            .setTitle(R.string.rate_us_title)
            .setPositiveButton(R.string.rate_submit) { _, _ ->
                onPositiveClicked(messageEditText.text.toString())
            }
            .create()

        alertDialog.setOnShowListener {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(
                ContextCompat.getColor(context,R.color.textColorAccent)
            )
            // This dialog configures no negative button, so this styling never applies to a
            // visible button.
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(
                ContextCompat.getColor(context,R.color.textColorSecondary)
            )
        }
        alertDialog.show()
    }
}
