/*
 * Base presenter that opens the Facebook login screen once, on the first resume, and leaves the
 * outcome hooks to subclasses. The shouldOpenLogin flag is saved to and restored from the instance
 * state Bundle, so once login has been opened, recreating the view does not open it again. Before
 * showing login it logs out any current Facebook session. It picks the publish login when
 * publish_actions is among the permissions and the read login otherwise.
 */
package com.bravebex.authentication.facebook.presenters

import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.bravebex.authentication.facebook.views.FacebookBaseView
import com.bravebex.infrastructure.FdLog
import com.bravebex.main.BaseMvpPresenter

open class FacebookBasePresenter<T : FacebookBaseView> : BaseMvpPresenter<T>() {
    private var shouldOpenLogin = true
    var permissionsToAsk : List<String> = listOf("public_profile", "user_friends", "email")

    private fun showLoginScreen(){
        view?.hideProgress()
        if(AccessToken.getCurrentAccessToken() != null){
            view?.logoutFromFacebook()
        }
        if(permissionsToAsk.contains("publish_actions"))
            view?.showFacebookPublishLogin(permissionsToAsk)
        else
            view?.showFacebookReadLogin(permissionsToAsk)
    }

    override fun onResume() {
        super.onResume()
        if(shouldOpenLogin){
            shouldOpenLogin = false
            showLoginScreen()
        }
    }

    open fun onSuccess(token: String?){

    }

    open fun onCancel(){
    }

    /**
     * Only logs; the subclasses call this first and then show their own retry UI.
     */
    open fun onError(error: FacebookException?){
        FdLog.e("Facebook run into error = ${error?.message} with trace = ${error?.stackTrace}")
    }

    open fun onRetry(){
        showLoginScreen()
    }

    open fun onRetryCancel(){

    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("shouldOpenFacebookLogin",shouldOpenLogin)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)
        shouldOpenLogin = savedInstanceState.getBoolean("shouldOpenFacebookLogin")
    }
}
