/*
 * Validates a phone number, starts phone verification through the Firebase repository on a
 * coroutine, and routes the user to the next screen depending on the result. If verification
 * returns a credential at once, code entry is skipped and a headset or loading screen follows.
 * Otherwise the code-entry screen receives the number and the returned auth data. View updates are
 * switched to the main dispatcher. Progress is shown before the repository call and hidden in a
 * finally block.
 */
package com.bravebex.ui.login.phone

import androidx.appcompat.app.AppCompatActivity
import com.bravebex.android_core.Logger
import com.bravebex.authorization.firebase.coroutines.data.PhoneAuthData
import com.bravebex.base.BaseEnterPhonePresenter
import com.bravebex.data.repository.ICommonRepository
import com.bravebex.data.repository.IFirebaseRepository
import com.bravebex.di.ApplicationScope
import com.bravebex.main.R
import com.bravebex.ui.headset.HeadsetFragment
import com.bravebex.ui.loading.LoadingFragment
import com.bravebex.ui.login.SigninFragment
import com.bravebex.ui.login.code.EnterCodeFragment
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import toothpick.Toothpick

class EnterPhonePresenter : BaseEnterPhonePresenter<EnterPhoneContract.IView>(), EnterPhoneContract.IPresenter {

    @Inject
    lateinit var commonRepository: ICommonRepository

    @Inject
    lateinit var firebaseRepository: IFirebaseRepository

    init {
        // Injection happens at construction from the application scope, so both repositories are
        // set before any presenter method can use them.
        Toothpick.inject(this, Toothpick.openScopes(ApplicationScope::class.java))
    }

    override fun onVerifyPhoneNumber(activity: AppCompatActivity, phoneNumber: String) {
        // An invalid number returns before any coroutine starts, so no progress indicator appears.
        if (!isValidNumber(phoneNumber)) {
            view?.showErrorInvalidNumber(R.string.error_phone_number)
            return
        }

        coroutineScope.launch {
            withContext(Dispatchers.Main) {
                view?.showProgress()
            }
            try {
                val data = firebaseRepository.verifyPhoneNumber(activity, phoneNumber)
                // A credential returned right away means the code step can be skipped
                if (data.phoneAuthCredential != null) {
                    skipCodeFragment()
                } else {
                    withContext(Dispatchers.Main) {
                        enterCodeFragment(phoneNumber, data)
                    }
                }
            } catch (e: FirebaseAuthInvalidCredentialsException) {
                withContext(Dispatchers.Main) {
                    // Firebase rejecting the number gives the same message as the local validity
                    // check.
                    view?.showErrorInvalidNumber(R.string.error_phone_number)
                }
            } catch (e: FirebaseNetworkException) {
                withContext(Dispatchers.Main) {
                    view?.showError(R.string.error_network)
                }
            } catch (e: Exception) {
                // This catch comes after the two Firebase-specific ones so they keep their own
                // messages; the message passed here is nullable.
                Logger.d("Exception catch = $e")
                withContext(Dispatchers.Main) {
                    view?.showError(e.message)
                }
            } finally {
                withContext(Dispatchers.Main) {
                    view?.hideProgress()
                }
            }
        }
    }

    private fun enterCodeFragment(phoneNumber: String, phoneAuthData: PhoneAuthData) {
        navigator?.replaceFragment(EnterCodeFragment.newInstance(phoneNumber, phoneAuthData))
    }

    private fun skipCodeFragment() {
        // The isDaydream flag from the base presenter picks the headset screen over the loading
        // screen.
        if (isDaydream) {
            navigator?.replaceFragment(HeadsetFragment())
        } else {
            navigator?.replaceFragment(LoadingFragment())
        }
    }

    override fun backFragment() {
        // Going back always opens a fresh sign-in screen.
        navigator?.replaceFragment(SigninFragment())
    }
}
