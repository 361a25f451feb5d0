/*
 * Shared by LinkFacebookView and LoginFacebookView, which add only how their screen ends. Retry
 * comes either plain or with an error text.
 */
package com.bravebex.authentication.facebook.views

import com.bravebex.main.BaseMvpView

/**
 * The screen a Facebook login runs on: starts the SDK's login for the permissions asked and
 * shows the retry choices.
 */
interface FacebookBaseView : BaseMvpView {
    fun showFacebookPublishLogin(permissions: List<String>)

    fun showFacebookReadLogin(permissions: List<String>)

    fun logoutFromFacebook()

    fun showRetry()

    fun showRetryWithError(error: String)
}
