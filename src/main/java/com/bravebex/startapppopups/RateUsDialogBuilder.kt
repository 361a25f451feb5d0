/*
 * Shows a titled dialog with a rating bar, passing the chosen rating as an Int to the caller when
 * the user submits. A local variable captured by the rating listener holds the latest
 * user-selected value, and the submit button reads that variable. Cancel only dismisses the
 * dialog. Button colors are applied once the dialog is shown.
 */
package com.bravebex.startapppopups

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.RatingBar
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt

object RateUsDialogBuilder {
    fun show(context: Context, onPositiveClicked: (Int) -> Unit) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.rate_us_dialog_layout, null)

        // Stays 0 if the user never touches the bar, so submitting without rating passes 0.
        var ratingValue  = 0
        view.findViewById<AppCompatRatingBar>(R.id.ratingBar).let { ratingBar ->
            ratingBar.onRatingBarChangeListener =
                RatingBar.OnRatingBarChangeListener { _, rating, fromUser ->
                    if (fromUser) {
                        // Half stars are rounded to whole numbers, for example 3.5 becomes 4 and
                        // 4.5 becomes 5.
                        ratingValue  = rating.roundToInt()
                    }
                }
        }

        val alertDialog = AlertDialog.Builder(context)
            .setView(view)
            .setTitle(R.string.rate_us_title)
            .setPositiveButton(R.string.rate_submit) { _, _ ->
                onPositiveClicked(ratingValue)
            }
            .setNegativeButton(R.string.rate_cancel) { _, _ -> }
            .create()

        alertDialog.setOnShowListener {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(
                ContextCompat.getColor(context,R.color.textColorAccent)
            )
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(
                ContextCompat.getColor(context, R.color.textColorSecondary)
            )
        }
        alertDialog.show()
    }
}
