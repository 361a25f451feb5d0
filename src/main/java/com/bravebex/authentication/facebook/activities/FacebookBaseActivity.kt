/*
 * Runs the Facebook login flow for an MVP screen whose presenter decides what to show. The
 * activity opens the read or publish login through the shared LoginManager. The SDK sends its
 * outcome back through onActivityResult into the CallbackManager, which fires the callback
 * registered in onCreate; that callback passes success, cancel or error on to the presenter.
 * Permissions from the launching intent reach the presenter during onCreate. Retry dialog clicks
 * and progress visibility are relayed the same way between presenter and view.
 */
package com.bravebex.authentication.facebook.activities

import android.content.Intent
import android.os.Bundle
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.bravebex.authentication.facebook.presenters.FacebookBasePresenter
import com.bravebex.authentication.facebook.views.FacebookBaseView
import com.bravebex.facebookauthentication.R
import com.bravebex.main.BaseMvpActivity
import com.bravebex.main.setVisible
import `in`.bravebex.launcher.dialogs.RetryDialog
import kotlinx.android.synthetic.main.activity_facebook_base.*

abstract class FacebookBaseActivity<T : FacebookBaseView, K : FacebookBasePresenter<T>>
    : BaseMvpActivity<T, K>(), FacebookBaseView, RetryDialog.RetryListener {

    private val loginManager: LoginManager by lazy { LoginManager.getInstance() }
    private val callbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }

    override fun getLayoutId(): Int = R.layout.activity_facebook_base

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Facebook SDK delivers its login result here; without this hand-off, the callback
        // registered in onCreate would never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // permissionsToAsk is overwritten only when the intent carries the "permissions" extra;
        // otherwise it is left untouched.
        intent?.getStringArrayListExtra("permissions")?.let {
            presenter.permissionsToAsk = it
        }

        loginManager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                // A null result or a missing access token reaches the presenter as a null token.
                presenter.onSuccess(result?.accessToken?.token)
            }

            override fun onCancel() {
                presenter.onCancel()
            }

            override fun onError(error: FacebookException?) {
                presenter.onError(error)
            }
        })
    }

    override fun onRetryCancelClick() {
        presenter.onRetryCancel()
    }

    override fun onRetryClick() {
        presenter.onRetry()
    }

    override fun showFacebookPublishLogin(permissions: List<String>) {
        loginManager.logInWithPublishPermissions(this, permissions)
    }

    override fun showFacebookReadLogin(permissions: List<String>) {
        loginManager.logInWithReadPermissions(this, permissions)
    }

    override fun hideProgress() {
        progressBar.setVisible(false)
    }

    override fun showProgress() {
        progressBar.setVisible(true)
        // bringToFront keeps the progress bar drawn above its sibling views while it is visible.
        progressBar.bringToFront()
    }

    override fun createFragment(): Nothing? = null

    override fun logoutFromFacebook() {
        loginManager.logOut()
    }

    protected fun showRetryDialog(title: String, message: String) {
        RetryDialog
                .newInstance(title, message)
                .show(supportFragmentManager, "TRY_AGAIN_DIALOG")
    }
}
