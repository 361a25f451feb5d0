/*
 * Shows the onboarding congratulations popup as the view for VoyagerCongratsPresenter. A
 * home-button tap goes to the presenter, and onNextFragment, part of the view contract, advances
 * the hosting LauncherActivity. The popup has no loading state, so both progress methods do
 * nothing.
 */
package com.bravebex.onboarding.fragments

import android.os.Bundle
import android.view.View

import com.bravebex.onboarding.R
import com.bravebex.onboarding.presenters.VoyagerCongratsPresenter
import com.bravebex.onboarding.views.VoyagerCongratsView

import `in`.bravebex.launcher.activities.LauncherActivity

import kotlinx.android.synthetic.main.fragment_onboarding_popup_congrats.*

class VoyagerCongratsFragment :
    VoyagerFragment<VoyagerCongratsView, VoyagerCongratsPresenter>(),
    VoyagerCongratsView {

    override val baseView: VoyagerCongratsFragment = this
    override val contentResId: Int = R.layout.fragment_onboarding_popup_congrats

    override fun showProgress() {}
    override fun hideProgress() {}

    // This does nothing when the host activity is not a LauncherActivity.
    override fun onNextFragment() {
        (baseActivity as? LauncherActivity<*, *>)?.onNextFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        homeButtonView.setOnClickListener { presenter.onHomeButtonClick() }
    }

    // The presenter is built directly, with no injector involved.
    override fun createPresenter(): VoyagerCongratsPresenter = VoyagerCongratsPresenter()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = VoyagerCongratsFragment()
    }
}
