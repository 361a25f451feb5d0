/*
 * Sign-in screen contract: navigation, terms and policy, temporary versus permanent auth errors,
 * and Firebase or Facebook login entry points.
 */
package com.bravebex.onboarding.views

import com.bravebex.main.BaseMvpView

interface SignInView : BaseMvpView {
    fun openNextFragment()
    fun onBack()
    fun showTerms()
    fun showPolicy()
    fun showBravebexAuthTemporaryError()
    fun showBravebexAuthPermanentError()
    fun setFirebaseLoginButtonVisible(visible: Boolean)
    fun openFirebaseLogin()
    fun openFacebookLogin()
}
