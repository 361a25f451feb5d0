/*
 * Drives the sign-in screen: onStart initializes the connectivity, profile and Bravebex auth
 * interactors and hooks listeners onto them, and onResume or any connectivity change asks for a
 * profile, opening the next fragment once one loads. Button handlers log tracked actions and open
 * Facebook or Firebase phone login, or start Bravebex auth on skip or retry. Progress is shown
 * while a request runs and hidden on failure, and Bravebex failures also show a temporary or a
 * permanent error. The interactors are disposed in onStop, so the listeners only act between
 * onStart and onStop.
 */
package com.bravebex.onboarding.presenters

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.auth.listeners.IProfile
import com.bravebex.fulldiveauth.interactors.BravebexAuthInteractor
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.interactors.NetworkConnectivityInteractor
import com.bravebex.interactors.PhoneCountryInteractor
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.model.ProfileItem
import com.bravebex.onboarding.views.SignInView
import javax.inject.Inject

/**
 * Either the profile interactor or the Bravebex auth interactor can move the user on, since both
 * listeners open the next fragment on a loaded profile.
 */
class SignInPresenter @Inject constructor(
    private val actionTracker: IActionTracker,
    private val networkConnectivityInteractor: NetworkConnectivityInteractor,
    private val profileInteractor: ProfileInteractor,
    private val bravebexAuthInteractor: BravebexAuthInteractor,
    private val phoneCountryInteractor: PhoneCountryInteractor) : BaseMvpPresenter<SignInView>() {

    override fun onStart() {
        super.onStart()
        networkConnectivityInteractor.initialize()
        // Each connectivity change re-runs the same profile check that onResume starts.
        networkConnectivityInteractor.networkConnectivityChangeListener = {
            requestProfile()
        }
        profileInteractor.initialize()
        profileInteractor.profileListener = object : IProfile {
            override fun onLoading() {
                view?.showProgress()
            }

            override fun onFailed() {
                view?.hideProgress()
            }

            override fun onLoad(profile: ProfileItem) {
                view?.openNextFragment()
            }

            // Unauthorized only stops the progress, and the user stays here to pick a sign-in
            // method.
            override fun onUnauthorized() {
                view?.hideProgress()
            }

        }
        bravebexAuthInteractor.initialize()
        bravebexAuthInteractor.profileListener = object : IProfile {
            override fun onLoading() {
                view?.showProgress()
            }

            // A temporary failure shows an error after which onRetryClick can request auth again
            // or onRetryCancelClick goes back.
            override fun onFailed() {
                view?.hideProgress()
                view?.showBravebexAuthTemporaryError()
            }

            override fun onFailedPermanently() {
                view?.hideProgress()
                view?.showBravebexAuthPermanentError()
            }

            override fun onLoad(profile: ProfileItem) {
                view?.openNextFragment()
            }
        }
        // The phone login button is shown only when the callback reports the country as available.
        phoneCountryInteractor.requestCountryAvailabilityForPhoneAuth { isAvailable ->
            view?.setFirebaseLoginButtonVisible(isAvailable)
        }
    }

    override fun onResume() {
        super.onResume()
        requestProfile()
    }

    /**
     * Disposed in the opposite role to onStart, before super.onStop.
     */
    override fun onStop() {
        profileInteractor.dispose()
        bravebexAuthInteractor.dispose()
        networkConnectivityInteractor.dispose()
        super.onStop()
    }

    private fun requestProfile() {
        // A non-null profile moves on at once; null shows progress and asks the server, whose
        // answer is not handled in this callback.
        profileInteractor.requestProfile { profile: ProfileItem? ->
            if (profile != null) {
                view?.openNextFragment()
            } else {
                view?.showProgress()
                profileInteractor.requestProfileByServer()
            }
        }
    }

    fun onSignInButtonClick() {
        actionTracker.logAction("login_facebook_pressed")
        view?.openFacebookLogin()
    }

    fun onPhoneNumberButtonClick() {
        actionTracker.logAction("login_phone_pressed")
        view?.openFirebaseLogin()
    }

    fun onTermsButtonClick() {
        view?.showTerms()
    }
    fun onPolicyButtonClick() {
        view?.showPolicy()
    }

    fun onRetryClick() {
        view?.showProgress()
        bravebexAuthInteractor.requestBravebexAuth()
    }

    fun onRetryCancelClick() {
        view?.onBack()
    }

    /**
     * Skipping still requests Bravebex auth. Success and failure go through the listener set in
     * onStart.
     */
    fun onSkipButtonClick() {
        actionTracker.logAction("login_skip_pressed")
        view?.showProgress()
        bravebexAuthInteractor.requestBravebexAuth()
    }

}
