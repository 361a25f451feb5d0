/*
 * Shows a star-rating dialog and hands every decision to the RateappPresenter it owns. The dialog
 * is a MaterialDialog around an inflated custom layout. Star changes made by the user and the
 * submit and cancel buttons go to the presenter. The presenter answers through openAppInGooglePlay
 * or showRateReport, which is possible only after onCreateView has attached this fragment to it.
 */
package com.bravebex.ui.rateapp

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar

import androidx.appcompat.widget.AppCompatRatingBar

import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.base.BaseDialogFragment
import com.bravebex.main.R
import com.bravebex.ui.ratereport.RatereportDialogFragment

import kotlin.math.roundToInt

class RateappDialogFragment : BaseDialogFragment(), RateappContract.IView {
    /**
     * Created with the fragment, so the chosen rating held by the presenter lasts only as long as
     * this instance.
     */
    override val presenter: RateappPresenter = RateappPresenter()

    private val contentResId: Int = R.layout.layout_rateapp

    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        val builder = MaterialDialog.Builder(context)

        val view = LayoutInflater.from(context).inflate(contentResId, null)
        // The second argument is false, so the custom layout is not wrapped in a scroll view.
        builder.customView(view, false)

        builder
            .positiveColorRes(R.color.colorAccent)
            .neutralColorRes(R.color.textColorSecondary)
            .negativeColorRes(R.color.textColorSecondary)
            .titleColorRes(R.color.textColorPrimary)
            .title(R.string.rate_title)
            .canceledOnTouchOutside(false)
            .positiveText(R.string.rate_submit)
            .negativeText(R.string.rate_cancel)
            .onPositive { _, _ -> presenter.onPositive() }
            .onNegative { _, _ -> presenter.onNegative() }

        // The listener is set on the same inflated view given to the builder, so it reads the
        // stars shown in the dialog.
        val ratingBar: AppCompatRatingBar = view.findViewById(R.id.ratingBar)
        ratingBar.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { _, rating, fromUser ->

            if (fromUser) {
                // Only changes made by the user are reported, and fractional stars are rounded:
                // 3.5 becomes 4, which the presenter treats as a high rating.
                presenter.onRateChanged(rating.roundToInt())
            }
        }

        return builder.build()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Without this call the presenter has no view, and its navigation calls do nothing.
        presenter.takeView(this)

        return view
    }

    override fun openAppInGooglePlay() {
        // The package of the running app is used when a context exists; the literal is used only
        // when context is null.
        val packageName = context?.packageName ?: "in.bravebex.shell"

        // Falls back to the web store page when no market app can handle the link
        try {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun showRateReport() {
        // Does nothing when the fragment has no fragment manager.
        fragmentManager?.let { RatereportDialogFragment().show(it, "ratereport") }
    }

}
