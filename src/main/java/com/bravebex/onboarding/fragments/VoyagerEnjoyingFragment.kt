/*
 * Shows the onboarding exclusive-invite popup as the view for VoyagerEnjoyingPresenter. Later and
 * share taps go to the presenter, setProfile writes the remaining referral count into the
 * subtitle, and onNextFragment advances the hosting LauncherActivity. While progress shows, the
 * content is hidden but keeps its place.
 */
package com.bravebex.onboarding.fragments

import android.os.Bundle
import android.view.View

import com.bravebex.main.setVisible
import com.bravebex.networking.model.ProfileItem
import com.bravebex.onboarding.R
import com.bravebex.onboarding.presenters.VoyagerEnjoyingPresenter
import com.bravebex.onboarding.views.VoyagerEnjoyingView

import `in`.bravebex.launcher.activities.LauncherActivity
import `in`.bravebex.launcher.utils.Utils

import kotlinx.android.synthetic.main.fragment_onboarding_popup_exclusive.*

class VoyagerEnjoyingFragment :
    VoyagerFragment<VoyagerEnjoyingView, VoyagerEnjoyingPresenter>(),
    VoyagerEnjoyingView {

    override val baseView: VoyagerEnjoyingFragment = this
    override val contentResId: Int = R.layout.fragment_onboarding_popup_exclusive

    override fun showProgress() {
        progressBar.setVisible(true)
        // INVISIBLE keeps the container's layout space, so the popup does not resize when
        // hideProgress shows it again.
        contentContainer.visibility = View.INVISIBLE
    }

    override fun hideProgress() {
        progressBar.setVisible(false)
        contentContainer.setVisible(true)
    }

    override fun onNextFragment() {
        (baseActivity as? LauncherActivity<*, *>)?.onNextFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        inviteLaterView.setOnClickListener { presenter.onLaterClick() }
        shareLinkButton.setOnClickListener { presenter.onShareClick() }

        // The :seashell: token is appended to the text and passed again as the marker argument,
        // together with the seashell drawable.
        infoTextView.text = Utils.addImageToText(
            context,
            "${getString(R.string.base_exclusive_invite_info)} :seashell:",
            ":seashell:",
            R.drawable.ic_seashell
        )
    }

    override fun setProfile(profile: ProfileItem) {
        // This counts the referrals left out of two and clamps the result at zero: a count of 0
        // gives 2, 1 gives 1, and 2 or 3 gives 0.
        val referralsLeft =
            if (profile.referralsCount < 2) {
                2 - profile.referralsCount
            } else {
                0
            }

        // referralsLeft is formatted into the localized subtitle template.
        subTitleTextView.text =
            String.format(getString(R.string.base_popup_exclusive_subtitle), referralsLeft)
    }

    override fun createPresenter(): VoyagerEnjoyingPresenter = VoyagerEnjoyingPresenter()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = VoyagerEnjoyingFragment()
    }
}
