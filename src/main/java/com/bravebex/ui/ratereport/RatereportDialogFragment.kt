/*
 * Shows a dialog with a comment field, opened after a low rating, and passes the typed text to its
 * RatereportPresenter on submit. The dialog cannot be cancelled by the back button or by touching
 * outside it. Only a submit button is offered.
 */
package com.bravebex.ui.ratereport

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.base.BaseDialogFragment
import com.bravebex.main.R

class RatereportDialogFragment : BaseDialogFragment(), RatereportContract.IView {
    override val presenter: RatereportPresenter = RatereportPresenter()

    private val contentResId: Int = R.layout.layout_rate_report

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Attaches this fragment as the presenter's view before the view is returned.
        presenter.takeView(this)

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        val builder = MaterialDialog.Builder(context)

        val customView = LayoutInflater.from(context).inflate(contentResId, null)
        // The second argument is true, so the custom layout is wrapped in a scroll view and longer
        // content can scroll.
        builder.customView(customView, true)

        // The comment is read from the field only when submit is pressed, and it can be empty.
        builder
            .title(R.string.rate_report_title)
            .positiveColorRes(R.color.colorAccent)
            .positiveText(R.string.rate_submit)
            .cancelable(false)
            .onPositive { _, _ ->
                presenter.onSendMessageReport(
                    customView.findViewById<EditText>(R.id.commentView).text.toString()
                )
            }
            .canceledOnTouchOutside(false)

        return builder.build()
    }

}
