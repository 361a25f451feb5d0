/*
 * Drives the SMS-code step of phone sign-in: onCreated receives the number and verification data,
 * then signinWithSms turns the typed code, or a ready credential, into a Firebase sign-in and
 * opens the next screen. onCreated must run before signinWithSms or resendCode, because both read
 * the lateinit phoneNumber and phoneAuthData. resendCode replaces phoneAuthData, so later sign-ins
 * use the newer verification. Work runs in coroutineScope launches; view updates switch to the
 * main thread, and progress is hidden in finally blocks.
 */
package com.bravebex.ui.login.code

import androidx.appcompat.app.AppCompatActivity
import com.bravebex.android_core.Logger
import com.bravebex.authorization.common.AuthErrorMessage
import com.bravebex.authorization.common.AuthException
import com.bravebex.authorization.firebase.coroutines.data.FirebaseAccessData
import com.bravebex.authorization.firebase.coroutines.data.PhoneAuthData
import com.bravebex.authorization.firebase.coroutines.types.AuthTokenFirebase
import com.bravebex.base.BasePresenter
import com.bravebex.common.withUiThread
import com.bravebex.data.repository.ICommonRepository
import com.bravebex.data.repository.IFirebaseRepository
import com.bravebex.di.ApplicationScope
import com.bravebex.main.R
import com.bravebex.ui.headset.HeadsetFragment
import com.bravebex.ui.loading.LoadingFragment
import com.bravebex.ui.login.newaccount.NewAccountFragment
import com.bravebex.ui.login.phone.EnterPhoneFragment
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthProvider
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import toothpick.Toothpick

class EnterCodePresenter : BasePresenter<EnterCodeContract.IView>(), EnterCodeContract.IPresenter {


    @Inject
    lateinit var commonRepository: ICommonRepository

    @Inject
    lateinit var firebaseRepository: IFirebaseRepository

    private lateinit var phoneNumber: String
    /**
     * Holds either a ready credential or a verificationId with a resendingToken from the phone
     * step; each successful resend replaces it.
     */
    private lateinit var phoneAuthData: PhoneAuthData

    /**
     * Injection runs at construction from the application scope, so both repositories are set
     * before any contract method is called.
     */
    init {
        Toothpick.inject(this, Toothpick.openScopes(ApplicationScope::class.java))
    }

    override fun onCreated(number: String, authData: PhoneAuthData) {
        phoneNumber = number
        phoneAuthData = authData
    }

    override fun signinWithSms(activity: AppCompatActivity, smsCode: String) {

        // A blank code is rejected before any coroutine starts, so no progress indicator appears.
        if (smsCode.isBlank()) {
            view?.showErrorInvalidNumber(R.string.error_code_blank)
            return
        }

        coroutineScope.launch {

            // Starts as not-new with an empty token, so the catch block still has a value to pass
            // to the account screen if sign-in throws before a token arrives.
            var firebaseToken = FirebaseAccessData(false, "")
            withUiThread {
                view?.showProgress()
            }

            try {
                // A credential already in phoneAuthData is used as is; otherwise one is built from
                // the stored verificationId and the typed code.
                val credential = if (phoneAuthData.phoneAuthCredential == null) {
                    phoneAuthData.verificationId?.let {
                        PhoneAuthProvider.getCredential(it, smsCode) ?: PhoneAuthProvider.getCredential("", smsCode)
                    } ?: PhoneAuthProvider.getCredential("", smsCode)
                } else {
                    phoneAuthData.phoneAuthCredential
                }


                firebaseToken = firebaseRepository.signInWithCredential(activity, credential!!)
                // A new user skips the token sign-in and goes straight to account creation; the
                // return from launch still runs the finally block, so progress is hidden.
                if (firebaseToken.isNewUser) {
                    withUiThread {
                        createNewAccountFragment(firebaseToken)
                    }
                    // NewAccountPresenter moves on once the account exists.
                    return@launch
                } else {
                    // Existing users exchange the Firebase token for the app's own sign-in before
                    // navigation.
                    firebaseRepository.signInWithFirebaseToken(AuthTokenFirebase(firebaseToken.token))
                }

                withContext(Dispatchers.Main) {
                    this@EnterCodePresenter.onNextFragment()
                }
            } catch (e: Exception) {
                Logger.d("Exception catch = $e")
                withUiThread {
                    view?.hideProgress()
                    when {
                        e is FirebaseException -> view?.showError(AuthErrorMessage.getStringId(e.message ?: ""))
                        e is AuthException.Firebase.InvalidCredentials -> view?.showError(R.string.confirmation_code_incorrect)
                        e is FirebaseTooManyRequestsException -> view?.showError(R.string.auth_too_many_requests_error)
                        // For these authorization failures the message decides the outcome: the
                        // four listed provider codes are shown as text, and any other message
                        // opens account creation with whatever token was obtained.
                        e is AuthException.NotRegistered || e is AuthException.Unauthorized || e is AuthException.Firebase.Unauthorized -> {
                            when (e.message ?: "") {
                                "providers/another-account-already-linked",
                                "providers/account-used-by-another-user",
                                "providers/already-present",
                                "providers/phone-used-by-another-user" -> view?.showError(e.message ?: "")
                                else -> createNewAccountFragment(firebaseToken)
                            }
                        }
                        else -> view?.showError(e.message)
                    }
                }
            } finally {
                withUiThread {
                    view?.hideProgress()
                }
            }
        }
    }

    override fun resendCode(activity: AppCompatActivity) {
        coroutineScope.launch {
            withContext(Dispatchers.Main) {
                view?.showProgress()
            }
            try {
                // Passing the stored resendingToken asks for a new SMS to the same number; on
                // success the returned data replaces the old, so the next signinWithSms uses the
                // fresh verification.
                phoneAuthData = firebaseRepository.verifyPhoneNumber(activity, phoneNumber, phoneAuthData.resendingToken)
            } catch (e: FirebaseAuthInvalidCredentialsException) {
                withContext(Dispatchers.Main) {
                    view?.showError(R.string.error_phone_number)
                }
            } catch (e: FirebaseNetworkException) {
                withContext(Dispatchers.Main) {
                    view?.showError(R.string.error_network)
                }
            } catch (e: Exception) {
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

    override fun backFragment() {
        // A fresh EnterPhoneFragment replaces this screen, so the number is entered again.
        navigator?.replaceFragment(EnterPhoneFragment())
    }

    private fun onNextFragment() {
        // isDaydream comes from BasePresenter; when it is set, the headset screen follows sign-in,
        // and otherwise the loading screen does.
        if (isDaydream) {
            navigator?.replaceFragment(HeadsetFragment())
        } else {
            navigator?.replaceFragment(LoadingFragment())
        }
    }

    private fun createNewAccountFragment(firebaseData: FirebaseAccessData) {
        // The token data reaches the new account screen through newInstance.
        navigator?.replaceFragment(NewAccountFragment.newInstance(firebaseData))
    }
}
