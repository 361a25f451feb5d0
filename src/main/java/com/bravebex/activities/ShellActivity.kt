/*
 * Runs the onboarding screen. On a fresh start it hands the launch intent to the presenter and
 * starts a remote config fetch that may push a marketing fragment. It then picks a step sequence
 * for OnboardingFlowManager from the intent's mode extra and shows the first step. Later steps
 * advance through onNextFragment, which hands this activity to the manager, and the manager's
 * position is saved and restored with the activity's bundle.
 */
package com.bravebex.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.bravebex.auth.R
import com.bravebex.configs.IOnboardingConfig
import com.bravebex.configs.MobilePackageOnboardingConfig
import com.bravebex.configs.VrPackageOnboardingConfig
import com.bravebex.infrastructure.IRemoteConfigFetcher
import com.bravebex.onboarding.fragments.MarketingFragment
import com.bravebex.onboarding.fragments.OrientationFragment
import com.bravebex.onboarding.managers.OnboardingFlowManager
import com.bravebex.presenters.ShellPresenter
import com.bravebex.views.ShellView
import `in`.bravebex.launcher.activities.LauncherActivity
import io.michaelrocks.lightsaber.getInstance

class ShellActivity : LauncherActivity<ShellView, ShellPresenter>(), ShellView {
	/**
	 * Set once at construction, and every step array used below is read from this instance.
	 */
	private val onboardingConfig: IOnboardingConfig =
			if (isMobilePackage()) MobilePackageOnboardingConfig()
			else VrPackageOnboardingConfig()

	private val onboardingFlowManager: OnboardingFlowManager by lazy {
		appInjector.getInstance(OnboardingFlowManager::class)
	}

	private val remoteConfig: IRemoteConfigFetcher by lazy {
		appInjector.getInstance(IRemoteConfigFetcher::class)
	}

	/**
	 * When the intent carries no data this returns null.
	 */
	override fun createFragment(): Fragment? =
			if (hasIntentData()) OrientationFragment.newInstance()
			else null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Steps are picked only on a fresh start. After recreation the sequence comes back through
		// onRestoreInstanceState and is not chosen again.
		if (savedInstanceState == null) {
			if (isMobileIntent()) {
				presenter.onOpenByFlatShortcut()
			}
			presenter.onIntentData(this.intent.type, this.intent.data)
			presenter.onIntentExtras(this.intent.extras)

			// The marketing flag is read only inside the fetch callback, and the step sequence
			// below is set without waiting for it.
			remoteConfig.fetch(3600L) {
				if (remoteConfig.getRemoteBoolean("is_show_marketing_popup")) {
					replaceFragment(MarketingFragment.newInstance(), true)
				}
			}

			when {
				// The first matching mode wins. A missing mode extra, or one that matches none of
				// the five, falls through to stepsDefault.
				isVrIntent() -> onboardingFlowManager.setSteps(onboardingConfig.stepsVr)
				isMobileIntent() -> onboardingFlowManager.setSteps(onboardingConfig.stepsMobile)
				// This mode runs a one-step sequence built here rather than an array from the
				// config.
				isVrFromMobileIntent() -> onboardingFlowManager.setSteps(intArrayOf(6))
				isMobileLoginIntent() -> onboardingFlowManager.setSteps(onboardingConfig.stepsMobileFromVr)
				isVrLoginIntent() -> onboardingFlowManager.setSteps(onboardingConfig.stepsVr)
				else -> onboardingFlowManager.setSteps(onboardingConfig.stepsDefault)
			}
			// This must follow setSteps so that nextStep reads the sequence just chosen.
			onNextFragment()
		}
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		// Only a new intent with data replaces the current fragment, and the step sequence stays
		// as it was.
		if (hasIntentData()) {
			replaceFragment(OrientationFragment.newInstance(), false)
		}
	}

	override fun onNextFragment() {
		onboardingFlowManager.nextStep(this)
	}

	override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
		super.onRestoreInstanceState(savedInstanceState)
		onboardingFlowManager.onRestoreInstanceState(savedInstanceState)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		// Manager state is written into the bundle before the superclass saves its own.
		onboardingFlowManager.onSaveInstanceState(outState)
		super.onSaveInstanceState(outState)
	}

	/**
	 * The running flow is replaced by stepsMobileFromVr and its next step is shown at once,
	 * whatever sequence was active.
	 */
	override fun startMobileFragments() {
		onboardingFlowManager.setSteps(onboardingConfig.stepsMobileFromVr)
		onboardingFlowManager.nextStep(this)
	}

	override fun createPresenter(): ShellPresenter = appInjector.getInstance(ShellPresenter::class)

	override val baseView: ShellActivity = this

	// Whether this build is the mobile package
	private fun isMobilePackage(): Boolean = "in.bravebex.shell" == "com.bravebex.mobile"

	private fun Activity.isBravebexMode(modeResId: Int): Boolean =
			intent.getStringExtra(getString(R.string.key_intent_bravebex_mode)) == getString(modeResId)

	/**
	 * Each mode check reads the extra from the activity's intent, so a missing extra gives null
	 * and matches no mode.
	 */
	private fun Activity.isMobileLoginIntent(): Boolean =
			intent.getStringExtra(getString(R.string.key_intent_bravebex_mode)) ==
					getString(R.string.intent_bravebex_mode_mobile_login)

	private fun Activity.isMobileIntent(): Boolean =
			intent.getStringExtra(getString(R.string.key_intent_bravebex_mode)) ==
					getString(R.string.intent_bravebex_mode_mobile)

	private fun Activity.isVrFromMobileIntent(): Boolean =
			intent.getStringExtra(getString(R.string.key_intent_bravebex_mode)) ==
					getString(R.string.intent_bravebex_mode_vr_from_mobile)

	private fun Activity.isVrLoginIntent(): Boolean =
			intent.getStringExtra(getString(R.string.key_intent_bravebex_mode)) ==
					getString(R.string.intent_bravebex_mode_vr_login)

	private fun Activity.isVrIntent(): Boolean =
			intent.getStringExtra(getString(R.string.key_intent_bravebex_mode)) ==
					getString(R.string.intent_bravebex_mode_vr)
}
