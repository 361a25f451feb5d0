/*
 * Runs the sign-in screen's logic: the Facebook login coroutine, the legal pages and the choice of
 * the next screen. Toothpick injects both repositories from the application scope in init, so they
 * are set once the constructor finishes. Facebook login shows progress, gets a token through the
 * repository, exchanges it on the IO dispatcher, then hides progress and navigates. The activity
 * results that the fragment receives are handed to the same repository.
 */
package com.bravebex.ui.login

import android.content.Intent

import androidx.fragment.app.Fragment

import com.bravebex.android_core.Logger
import com.bravebex.authorization.common.AuthException
import com.bravebex.base.BasePresenter
import com.bravebex.data.repository.ICommonRepository
import com.bravebex.data.repository.IFacebookRepository
import com.bravebex.di.ApplicationScope
import com.bravebex.ui.headset.HeadsetFragment
import com.bravebex.ui.loading.LoadingFragment
import com.bravebex.ui.login.phone.EnterPhoneFragment

import java.io.IOException

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.HttpException

import toothpick.Toothpick

class SigninPresenter: BasePresenter<SigninContract.IView>(), SigninContract.IPresenter {

    @Inject
    lateinit var facebookRepository: IFacebookRepository
    @Inject
    lateinit var commonRepository: ICommonRepository

    init {
        // Must run before any method reads the lateinit repository fields, which is why it sits in
        // init.
        Toothpick.inject(this, Toothpick.openScopes(ApplicationScope::class.java))
    }

    override fun signinFacebook(fragment: Fragment) {
        // Called before launch, so the controls hide at once rather than when the coroutine first
        // runs.
        view?.showProgress()
        coroutineScope.launch(Dispatchers.Main) {
            try {
                Logger.d("Start Facebook login...")
                val token = facebookRepository.signInFacebook(fragment)
                Logger.d("Facebook token received successfully.")
                // Moves the token exchange off the main thread. Its return value is ignored, and
                // only whether it throws matters.
                withContext(Dispatchers.IO) {
                    facebookRepository.signInOrRegisterWithFacebookToken(token)
                }
                Logger.d("Acme SignIn or Register with Facebook token successfully.")
                view?.hideProgress()
                onNextFragment()
            } catch (e: AuthException) {
                Logger.d("Custom AuthException catch = $e")
            } catch (e: HttpException) {
                Logger.d("HttpException catch = $e")
            } catch (e: IOException) {
                Logger.d("IOException catch = $e")
            } finally {
                // Runs on every exit, including success and cancellation, so the controls always
                // come back.
                view?.hideProgress()
            }
        }
    }

    override fun onActivityResultReceived(requestCode: Int, resultCode: Int, data: Intent?) {
        facebookRepository.facebookOnActivityResultReceived(requestCode, resultCode, data)
    }

    override fun showTerms() {
        view?.browseUrl("https://www.acme.example/terms-of-use")
    }

    override fun showPrivacy() {
        view?.browseUrl("https://www.acme.example/privacy-policy")
    }

    override fun onNextFragment() {
        // isDaydream comes from BasePresenter. If navigator is null, no screen change happens.
        if (isDaydream) {
            navigator?.replaceFragment(HeadsetFragment())
        } else {
            navigator?.replaceFragment(LoadingFragment())
        }
    }

    override fun onEnterPhone() {
        navigator?.replaceFragment(EnterPhoneFragment())
    }
}
