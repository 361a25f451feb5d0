/*
 * Hosts account linking by phone number: it shows a PhoneNumberFragment, takes its
 * PhoneAuthPresenter from the app injector, and implements PhoneAuthView so the presenter can
 * report errors or end the screen with a result. Each linking error opens an error dialog with a
 * shared title and its own message, and the dialog's positive click is handed back to the
 * presenter. The progress callbacks do nothing here.
 */
package `in`.bravebex.activities

import com.example.firebaseauthentication.R
import com.bravebex.main.BaseMvpActivity

import `in`.bravebex.fragments.PhoneNumberFragment
import `in`.bravebex.launcher.dialogs.ErrorDialogFragment
import `in`.bravebex.presenters.PhoneAuthPresenter
import `in`.bravebex.views.PhoneAuthView

import io.michaelrocks.lightsaber.getInstance

class PhoneAuthActivity : BaseMvpActivity<PhoneAuthView, PhoneAuthPresenter>(), PhoneAuthView, ErrorDialogFragment.ErrorListener {
    override val baseView: PhoneAuthActivity
        get() = this

    override fun createFragment(): PhoneNumberFragment {
        return PhoneNumberFragment.newInstance()
    }

    override fun createPresenter(): PhoneAuthPresenter {
        return appInjector.getInstance(PhoneAuthPresenter::class)
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    /**
     * The result code is set before finish so the calling screen receives it.
     */
    override fun finishWithResultCode(resultCode: Int) {
        setResult(resultCode)
        finish()
    }

    override fun showErrorAlreadyLinked() {
        showError(R.string.firebase_this_user_is_already_linked)
    }

    override fun showErrorUsedByAnother() {
        showError(R.string.firebase_another_account_already_linked)
    }

    override fun showErrorGeneral() {
        showError(R.string.firebase_general_error)
    }

    /**
     * Every error dialog uses the same fragment tag, ERROR_DIALOG.
     */
    private fun showError(messageId: Int) {
        ErrorDialogFragment.newInstance(R.string.firebase_error_on_linking_dialog_title, messageId)
                .show(supportFragmentManager, "ERROR_DIALOG")
    }

    override fun onErrorPositiveClick() {
        presenter.onErrorLinkingPositiveClick()
    }
}
