/*
 * Renders the sign-in screen as the view half of SignInPresenter. Button clicks go straight to the
 * presenter, and the presenter calls back to toggle progress, open Facebook or Firebase auth, show
 * errors or open the policy and terms pages. A temporary auth error opens a RetryDialog that
 * targets this fragment, and its result comes back through onActivityResult as a retry or cancel
 * call to the presenter. The icon travels as a resource id in the arguments set by newInstance and
 * is applied once the view exists.
 */
package com.bravebex.onboarding.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.view.View

import com.bravebex.infrastructure.IAuthTransitions
import com.bravebex.infrastructure.tools.HtmlUtils
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setVisible
import com.bravebex.onboarding.R
import com.bravebex.onboarding.presenters.SignInPresenter
import com.bravebex.onboarding.views.SignInView

import `in`.bravebex.launcher.activities.LauncherActivity
import `in`.bravebex.launcher.dialogs.RetryDialog

import io.michaelrocks.lightsaber.getInstance

import kotlinx.android.synthetic.main.fragment_signin.*

import org.jetbrains.anko.browse
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.toast

class SignInFragment :
    BaseMvpFragment<SignInView, SignInPresenter>(),
    SignInView {

    /**
     * Resolved lazily from appInjector, so the lookup happens only when a Facebook or Firebase
     * login is first opened.
     */
    private val transitions: IAuthTransitions by lazy<IAuthTransitions> { appInjector.getInstance(IAuthTransitions::class) }

    override val baseView: SignInFragment = this
    override val contentResId: Int = R.layout.fragment_signin

    /**
     * Hides both the sign-in controls and the skip view so neither can be tapped while a request
     * runs; hideProgress restores exactly these three views.
     */
    override fun showProgress() {
        signinLayout.setVisible(false)
        startupSkipView.setVisible(false)
        progressLayout.setVisible(true)
    }

    override fun hideProgress() {
        signinLayout.setVisible(true)
        startupSkipView.setVisible(true)
        progressLayout.setVisible(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the RetryDialog from showBravebexAuthTemporaryError uses this request code; any
        // result code other than OK or CANCELED is ignored.
        if (requestCode == REQUEST_CODE_TRY_AGAIN_DIALOG) {
            if (resultCode == Activity.RESULT_OK) {
                // Retry clicked
                presenter.onRetryClick()
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancel clicked
                presenter.onRetryCancelClick()
            }
        }
    }

    override fun onBack() {
        onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every control only forwards to the presenter, which decides what happens and calls back
        // through the SignInView methods below.
        startupSkipView.setOnClickListener { presenter.onSkipButtonClick() }
        signInButtonView.setOnClickListener { presenter.onSignInButtonClick() }
        phoneNumberAuthButtonView.setOnClickListener { presenter.onPhoneNumberButtonClick() }
        policyButtonView.apply {
            // Both label strings go through HtmlUtils.fromHtmlToSpanned before being set, so the
            // button shows the converted Spanned text rather than the raw string.
            text = HtmlUtils.fromHtmlToSpanned(getString(R.string.permissions_policy))
            setOnClickListener { presenter.onPolicyButtonClick() }
        }
        usageButtonView.apply {
            text = HtmlUtils.fromHtmlToSpanned(getString(R.string.usage_policy))
            setOnClickListener { presenter.onTermsButtonClick() }
        }
        // Arguments come only from newInstance; without them iconImageView is left as inflated.
        arguments?.let {
            iconImageView.setImageResource(it.getInt(ARGUMENT_KEY_ICON_RES))
        }
    }

    override fun openFacebookLogin() {
        transitions.openFacebookAuth(baseActivity)
    }

    override fun openFirebaseLogin() {
        transitions.openFirebaseAuth(baseActivity)
    }

    /**
     * The safe cast makes this a no-op when the host activity is not a LauncherActivity.
     */
    override fun openNextFragment() {
        (baseActivity as? LauncherActivity<*, *>)?.onNextFragment()
    }

    override fun setFirebaseLoginButtonVisible(visible: Boolean) {
        phoneNumberAuthButtonView.setVisible(visible)
    }

    override fun showBravebexAuthPermanentError() {
        baseActivity.toast(R.string.onboarding_permanent_error_message)
    }

    override fun showBravebexAuthTemporaryError() {
        // fragmentManager is null while the fragment is detached, and then no dialog is shown.
        fragmentManager?.also {
            val title = getString(R.string.onboarding_auth_internal_error_title)
            val message = getString(R.string.onboarding_auth_internal_error)
            val tryAgainDialog = RetryDialog.newInstance(title, message)
            // Targeting this fragment with the request code is what routes the dialog's result to
            // onActivityResult above.
            tryAgainDialog.setTargetFragment(this, REQUEST_CODE_TRY_AGAIN_DIALOG)
            tryAgainDialog.show(it, TRY_AGAIN_DIALOG)
        }
    }

    /**
     * Anko's browse hands the address to an external browser through an intent.
     */
    override fun showPolicy() {
        baseActivity.browse("http://vendor.example/privacy-policy.html")
    }

    override fun showTerms() {
        baseActivity.browse("http://vendor.example/terms-condition.html")
    }

    /**
     * The presenter is taken from the injector, unlike the Voyager fragments, which construct
     * theirs directly.
     */
    override fun createPresenter(): SignInPresenter = appInjector.getInstance(SignInPresenter::class)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TRY_AGAIN_DIALOG = "TRY_AGAIN_DIALOG"

        private const val REQUEST_CODE_TRY_AGAIN_DIALOG = 421

        const val ARGUMENT_KEY_ICON_RES = "iconRes"

        /**
         * Keeping the drawable id in arguments lets it survive fragment recreation, and
         * onViewCreated reads it back.
         */
        fun newInstance(@DrawableRes iconRes: Int): SignInFragment = SignInFragment().apply {
            arguments = bundleOf(ARGUMENT_KEY_ICON_RES to iconRes)
        }
    }
}
