/*
 * Shows the rate-the-app step, with the skip control forwarding to a RateAppPresenter taken from
 * the app injector. The presenter decides what comes next by calling the view: a rating dialog, a
 * comment dialog, a thank-you toast, the store page or the next onboarding screen. Both dialogs go
 * on the parent fragment manager with the same "rateapp" tag.
 */
package com.bravebex.onboarding.fragments

import android.content.ActivityNotFoundException
import android.os.Bundle
import android.view.View

import com.bravebex.main.BaseMvpFragment
import com.bravebex.onboarding.R
import com.bravebex.onboarding.dialogs.CommentDialogFragment
import com.bravebex.onboarding.dialogs.RateDialogFragment
import com.bravebex.onboarding.presenters.RateAppPresenter
import com.bravebex.onboarding.views.RateAppView

import `in`.bravebex.launcher.activities.LauncherActivity

import io.michaelrocks.lightsaber.getInstance

import kotlinx.android.synthetic.main.fragment_rateapp.*

import org.jetbrains.anko.browse
import org.jetbrains.anko.toast

class RateAppFragment : BaseMvpFragment<RateAppView, RateAppPresenter>(), RateAppView {

    companion object {

        fun newInstance(): RateAppFragment = RateAppFragment()
    }

    override val contentResId: Int = R.layout.fragment_rateapp

    override val baseView: RateAppFragment = this

    override fun createPresenter(): RateAppPresenter {
        // Lightsaber's getInstance infers the type it returns from RateAppPresenter, the return
        // type.
        return appInjector.getInstance()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        startupSkipView.apply {
            setOnClickListener { presenter.onSkipClick() }
        }
    }

    override fun openNextFragment() {
        (baseActivity as? LauncherActivity<*, *>)?.onNextFragment()
    }

    override fun showCommentDialog() {
        // fragmentManager!! throws if the fragment is not attached when the presenter calls this.
        CommentDialogFragment().show(fragmentManager!!, "rateapp")
    }

    override fun showFeedbackReceived() {
        baseActivity.toast(R.string.rate_feedback_received)
    }

    override fun showGooglePlay() {
        try {
            // Tries the market: address first; the web store address is used only if browse throws
            // ActivityNotFoundException.
            baseActivity.browse("market://details?id=" + context!!.packageName)
        } catch (e: ActivityNotFoundException) {
            baseActivity.browse("https://play.google.com/store/apps/details?id=" + context!!.packageName)
        }
    }

    override fun showRateDialog() {
        RateDialogFragment().show(fragmentManager!!, "rateapp")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Progress is not shown here; both callbacks do nothing.
     */
    override fun showProgress() {
    }

    override fun hideProgress() {
    }
}
