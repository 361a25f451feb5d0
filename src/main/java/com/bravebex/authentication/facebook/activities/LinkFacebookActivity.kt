/*
 * Adapts the Facebook screen to linking an account, driven by a presenter from the app injector.
 * Each linking failure appears either as an error dialog with a fixed message or as a retry
 * dialog. Confirming the error dialog is reported to the presenter, and the presenter ends the
 * screen with a result code for the caller.
 */
package com.bravebex.authentication.facebook.activities

import com.bravebex.authentication.facebook.presenters.LinkFacebookPresenter
import com.bravebex.authentication.facebook.views.LinkFacebookView
import com.bravebex.facebookauthentication.R
import `in`.bravebex.launcher.dialogs.ErrorDialogFragment
import io.michaelrocks.lightsaber.getInstance

class LinkFacebookActivity
    : FacebookBaseActivity<LinkFacebookView, LinkFacebookPresenter>(),
        LinkFacebookView, ErrorDialogFragment.ErrorListener {

    // All error dialogs share the linking title and the "ERROR_DIALOG" tag; only the message
    // resource differs.
    private fun showError(messageId: Int) {
        ErrorDialogFragment.newInstance(R.string.facebook_error_on_linking_dialog_title, messageId).show(supportFragmentManager, "ERROR_DIALOG")
    }

    override val baseView: LinkFacebookActivity = this

    override fun onErrorPositiveClick() {
        presenter.onErrorLinkingPositiveClick()
    }

    override fun createPresenter(): LinkFacebookPresenter =
            appInjector.getInstance<LinkFacebookPresenter>()

    override fun finishActivityWithResultCode(resultCode: Int) {
        setResult(resultCode)
        finish()
    }

    override fun showErrorGeneral() {
        showError(R.string.facebook_generic_error_on_linking)
    }

    override fun showErrorAlreadyLinked() {
        showError(R.string.facebook_this_user_is_already_linked_error_on_linking)
    }

    override fun showErrorUsedByAnother() {
        showError(R.string.facebook_another_account_already_linked_error_on_linking)
    }

    override fun showRetry() {
        showRetryDialog(getString(R.string.facebook_error_on_linking_dialog_title),
                getString(R.string.facebook_generic_error_on_linking))
    }

    override fun showRetryWithError(error: String) {
        // The error text fills the placeholder of the with-error format string.
        showRetryDialog(getString(R.string.facebook_error_on_linking_dialog_title),
                String.format(getString(R.string.facebook_generic_error_on_linking_with_error), error))
    }
}
