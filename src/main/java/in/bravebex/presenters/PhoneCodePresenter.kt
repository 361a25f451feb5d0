/*
 * Runs the phone-code entry step. The caller sets verificationId and phone before use. Each change
 * to the code field decides whether confirmation is enabled, and verifying posts a
 * PhoneAuthProvider credential built from verificationId and the typed code. A
 * FirebaseAuthResponseEvent with status 1 leads to showNextStep, which sets the shareConstants
 * property from isFriendsChecked and the contacts permission, then either shows the name step or
 * asks for permissions; status 2 shows a wrong-code error.
 */
package `in`.bravebex.presenters

import android.os.Bundle

import com.example.firebaseauthentication.R
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.events.SocialUserPhonesSharingEvent
import com.google.firebase.auth.PhoneAuthProvider

import `in`.bravebex.events.FirebaseAuthCredentialEvent
import `in`.bravebex.events.FirebaseAuthResponseEvent
import `in`.bravebex.launcher.setProperty
import `in`.bravebex.utils.PermissionsUtils
import `in`.bravebex.views.PhoneCodeView

class PhoneCodePresenter : BaseMvpPresenter<PhoneCodeView>() {

    private var nameStepShown: Boolean = false

    var verificationId: String = ""
    var phone: String = ""
    var isFriendsChecked: Boolean = false

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        if (nameStepShown) {
            view?.showEnterNameFragment()
        }
        view?.showNumber(phone)
        // The button is disabled on every start until onCodeChanged enables it again.
        view?.setConfirmationButtonEnable(false)
    }

    fun onCodeChanged(code: String) {
        // Only a code of exactly six characters enables confirmation: "12345" keeps the button
        // off, while "123456" turns it on.
        view?.setConfirmationButtonEnable(code.length == 6)
        view?.setLargeLetterSpacingEnable(code.isNotEmpty())
    }

    fun onCodeChangedBefore() {
        view?.hideError()
    }

    fun onFriendsChecked(isChecked: Boolean) {
        isFriendsChecked = isChecked
    }

    fun onVerifyButtonClick(code: String) {
        view?.showProgress()
        // verificationId must be set before this click, because the credential pairs it with the
        // typed code.
        val credential = PhoneAuthProvider.getCredential(verificationId, code)
        post(FirebaseAuthCredentialEvent(credential))
    }

    fun onPermissionsReceived() {
        showNextStep(true)
    }

    fun onPermissionCanceled() {
        context?.setProperty("shareConstants", false)
        view?.showEnterNameFragment()
    }

    /**
     * @param skipPermissions Boolean to skip permissions if they ar not granted
     */
    private fun showNextStep(skipPermissions: Boolean = false) {
        val context = context ?: return
        // Example: friends are checked and contacts are not granted. Coming from status 1,
        // skipPermissions is false, so permissions are requested. onPermissionsReceived then calls
        // back with true, which ends in the granted branch, or in the skip branch with the flag
        // set to false if contacts are still not granted.
        when {
            !isFriendsChecked -> {
                context.setProperty("shareConstants", false)
                view?.showEnterNameFragment()
            }
            PermissionsUtils.isContactsGranted(context) -> {
                context.setProperty("shareConstants", true)
                view?.showEnterNameFragment()
            }
            skipPermissions -> {
                context.setProperty("shareConstants", false)
                view?.showEnterNameFragment()
            }
            else -> view?.requestPermissions()
        }
    }

    fun onEventMainThread(event: FirebaseAuthResponseEvent) {
        when (event.status) {
            1 -> {
                view?.hideProgress()
                showNextStep()
            }
            2 -> {
                val context = context ?: return
                view?.hideProgress()
                view?.showError(context.getString(R.string.firebase_auth_wrong_code_error))
            }
        }
    }

    fun onEventMainThread(event: SocialUserPhonesSharingEvent) {
        when (event.status) {
            // Statuses 1 and 2 both move on to the name step.
            1, 2 -> {
                view?.showEnterNameFragment()
            }
        }
    }
}
