/*
 * Adapts the Facebook screen to logging in: the presenter comes from the app injector, and login
 * failures appear in the shared retry dialog, with or without the error text.
 */
package com.bravebex.authentication.facebook.activities

import com.bravebex.authentication.facebook.presenters.LoginFacebookPresenter
import com.bravebex.authentication.facebook.views.LoginFacebookView
import com.bravebex.facebookauthentication.R
import io.michaelrocks.lightsaber.getInstance

class LoginFacebookActivity
    : FacebookBaseActivity<LoginFacebookView, LoginFacebookPresenter>(),
        LoginFacebookView {

    override val baseView: LoginFacebookActivity = this

    override fun createPresenter(): LoginFacebookPresenter =
            appInjector.getInstance<LoginFacebookPresenter>()

    // Finishes without calling setResult, so a caller waiting for a result receives
    // RESULT_CANCELED.
    override fun finishActivity() {
        finish()
    }

    override fun showRetry() {
        showRetryDialog(getString(R.string.facebook_errordialog_title), getString(R.string.facebook_errordialog_text))
    }

    override fun showRetryWithError(error: String) {
        showRetryDialog(getString(R.string.facebook_errordialog_title), String.format(getString(R.string.facebook_errordialog_text_with_error), error))
    }
}
