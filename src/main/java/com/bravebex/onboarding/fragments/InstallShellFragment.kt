/*
 * Shows a screen that passes one app package name to an InstallPresenter and forwards two button
 * clicks to it. The package travels from the arguments bundle into the presenter in onCreate,
 * before any click can arrive. The presenter answers through the InstallView callbacks:
 * showGooglePlay opens the store listing and then advances, and onNext moves the launcher flow
 * forward or backs out.
 */
package com.bravebex.onboarding.fragments

import android.content.ActivityNotFoundException
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.bravebex.main.BaseMvpFragment
import com.bravebex.onboarding.R
import com.bravebex.onboarding.presenters.InstallPresenter
import com.bravebex.onboarding.views.InstallView

import `in`.bravebex.launcher.activities.LauncherActivity
import `in`.bravebex.launchers.base.R as BaseR

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.browse

class InstallShellFragment : BaseMvpFragment<InstallView, InstallPresenter>(), InstallView {
    companion object {
        /**
         * The package goes into the arguments bundle, which the framework restores on recreation,
         * so onCreate can always read it back.
         */
        fun newInstance(appPackage: String): InstallShellFragment {
            val fragment = InstallShellFragment()

            fragment.arguments = bundleOf("appPackage" to appPackage)

            return fragment
        }
    }

    override val baseView = this
    override val contentResId = BaseR.layout.fragment_install_shell

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the argument is absent, the presenter's packageForInstall is left unchanged.
        arguments?.getString("appPackage")?.let { presenter.packageForInstall = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.proceedButtonView).setOnClickListener {
            presenter.onProceedButtonClick()
        }
        requireView().findViewById<Button>(R.id.installButtonView).setOnClickListener {
            presenter.onInstallButtonClick()
        }
    }

    override fun showGooglePlay(appPackage: String) {
        try {
            baseActivity.browse("market://details?id=$appPackage")
        } catch (anfe: ActivityNotFoundException) {
            baseActivity.browse("https://play.google.com/store/apps/details?id=$appPackage")
        }

        // The flow advances whatever the browse attempt did.
        onNext()
    }

    /**
     * When the host is not a LauncherActivity, the safe cast gives null and the elvis falls back
     * to back navigation.
     */
    override fun onNext() {
        (baseActivity as? LauncherActivity<*, *>)?.onNextFragment() ?: baseActivity.onBackPressed()
    }

    override fun createPresenter() = InstallPresenter()

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
