/*
 * Shows a dialog with a custom comment layout and a single submit button. It publishes the comment
 * field's text as a RateCommentEvent on the default EventBus when the dialog is dismissed.
 */
package com.bravebex.onboarding.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText

import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.onboarding.R
import com.bravebex.onboarding.events.RateCommentEvent

import de.greenrobot.event.EventBus

import `in`.bravebex.launcher.dialogs.DialogFragmentWithContext

class CommentDialogFragment : DialogFragmentWithContext() {
    /**
     * Inflated once and shared by the dialog and onDismiss, so the text read there comes from the
     * view that was shown.
     */
    private val customView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.layout_rate_comment, null)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        return MaterialDialog.Builder(context)
                .customView(customView, true)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.rate_submit)
                .build()
    }

    override fun onDismiss(dialog: DialogInterface) {
        val bus: EventBus = EventBus.getDefault()
        // Posted on every dismissal, not only after submit, so the text may be empty.
        bus.post(RateCommentEvent(customView.findViewById<EditText>(R.id.commentView).text.toString()))
        super.onDismiss(dialog)
    }
}
