/*
 * Shows the onboarding exclusive-invite screen and acts as its view. The next, skip and share
 * buttons only forward clicks to the presenter. The presenter answers through the view methods,
 * toggling progress, enabling the next button or asking the host activity to advance. The title
 * and info texts are built once, in onViewCreated.
 */
package com.bravebex.onboarding.fragments

import android.os.Bundle
import android.view.View
import com.bravebex.main.setVisible
import com.bravebex.onboarding.R
import com.bravebex.onboarding.presenters.VoyagerFirstTimePresenter
import com.bravebex.onboarding.views.VoyagerFirstTimeView
import `in`.bravebex.launcher.activities.LauncherActivity
import `in`.bravebex.launcher.utils.Utils
import kotlinx.android.synthetic.main.fragment_onboarding_exclusive_invite.*

class VoyagerFirstTimeFragment : VoyagerFragment<VoyagerFirstTimeView, VoyagerFirstTimePresenter>(), VoyagerFirstTimeView {
    // The fragment itself is given as the view implementation, so presenter calls land on the
    // methods below.
    override val baseView = this
    override val contentResId = R.layout.fragment_onboarding_exclusive_invite

    override fun hideProgress() {
        progressBar.setVisible(false)
        contentContainer.setVisible(true)
    }

    // The safe cast makes this a no-op when the host activity is not a LauncherActivity.
    override fun onNextFragment() {
        (baseActivity as? LauncherActivity<*, *>)?.onNextFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        nextButtonView.setOnClickListener {
            presenter.onNextClick()
        }
        skipButtonView.setOnClickListener {
            presenter.onSkipClick()
        }
        shareLinkButton.setOnClickListener {
            presenter.onShareClick()
        }

        // The number 2 fills the placeholder in the title string; if the string has no
        // placeholder, the argument is ignored.
        titleTextView.text = String.format(
                getString(R.string.base_exclusive_invite_title),
                2
        )

        // The ":seashell:" token is appended to the info text, then passed with the ic_seashell
        // drawable to Utils.addImageToText, so the same token must appear in both arguments.
        infoTextView.text = Utils.addImageToText(
                context,
                getString(R.string.base_exclusive_invite_info) + " :seashell:",
                ":seashell:",
                R.drawable.ic_seashell)
    }

    override fun setNextButtonEnabled() {
        nextButtonView.isEnabled = true
    }

    override fun showProgress() {
        progressBar.setVisible(true)
        // INVISIBLE keeps the content's layout space while the progress bar is shown.
        contentContainer.visibility = View.INVISIBLE
    }

    override fun createPresenter(): VoyagerFirstTimePresenter = VoyagerFirstTimePresenter()

    companion object {
        fun newInstance(): VoyagerFirstTimeFragment = VoyagerFirstTimeFragment()
    }
}
