/*
 * Shows a rating bar in a dialog that closes as soon as the user picks a rating, and posts the
 * result as a RateAppEvent when it is dismissed.
 */
package com.bravebex.onboarding.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.widget.AppCompatRatingBar
import android.view.LayoutInflater

import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.onboarding.R
import com.bravebex.onboarding.events.RateAppEvent

import de.greenrobot.event.EventBus

import `in`.bravebex.launcher.dialogs.DialogFragmentWithContext

class RateDialogFragment : DialogFragmentWithContext() {
    /**
     * Stays -1 unless the user touches the bar, so closing through the cancel button posts -1.
     */
    private var rate: Int = -1

    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_rateapp, null)
        view.findViewById<AppCompatRatingBar>(R.id.ratingBar).setOnRatingBarChangeListener({
            _, rateFloat, fromUser ->
            if (fromUser) {
                // Rounds to the nearest whole star: 3.5 becomes 4 and 3.4 becomes 3.
                rate = (rateFloat + 0.5f).toInt()
                dismiss()
            }
        })
        return MaterialDialog.Builder(context)
                .title(R.string.rate_title)
                .customView(view, false)
                .canceledOnTouchOutside(false)
                .negativeText(R.string.rate_cancel)
                .build()
    }

    override fun onDismiss(dialog: DialogInterface) {
        EventBus.getDefault().post(RateAppEvent(rate))
        super.onDismiss(dialog)
    }
}
