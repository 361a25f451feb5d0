/*
 * Presenter for signing in with Facebook. A Facebook token from onSuccess is posted as a
 * LoginFacebookRequestEvent with requestId 0, and progress is shown while FacebookLoginHandler
 * works. The handler answers with a LoginFacebookResponseEvent. Cancel, retry-cancel and that
 * response all end by finishing the activity.
 */
package com.bravebex.authentication.facebook.presenters

import com.facebook.FacebookException
import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.authentication.facebook.handlers.LoginFacebookRequestEvent
import com.bravebex.authentication.facebook.handlers.LoginFacebookResponseEvent
import com.bravebex.authentication.facebook.views.LoginFacebookView
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider
import javax.inject.Inject

class LoginFacebookPresenter @Inject constructor(
		private val accessTokenHolder: AccessTokenHolder
) : FacebookBasePresenter<LoginFacebookView>() {

	override fun onSuccess(token: String?) {
		token?.let {
			post(LoginFacebookRequestEvent(0, it))
			view?.showProgress()
		}
	}

	override fun onRetryCancel() {
		view?.finishActivity()
	}

	override fun onCancel() {
		view?.finishActivity()
	}

	override fun onError(error: FacebookException?) {
		super.onError(error)
		error?.let { view?.showRetryWithError(error.localizedMessage) } ?: view?.showRetry()
	}

	fun onEventMainThread(event: LoginFacebookResponseEvent) {
		// The activity finishes whatever the status. Only a SUCCESS reply from
		// FacebookLoginHandler carries a token, so the session is stored only then.
		event.bravebexToken?.let { accessTokenHolder.braveBexAccessToken = it }
		view?.finishActivity()
	}

	class ConstructorProvider(injector: Injector)
		: AbstractInjectingProvider(injector) {
		override fun getWithInjector(injector: Injector): LoginFacebookPresenter {
			val instance = LoginFacebookPresenter(injector.getInstance(KeyRegistry.key35))
			injector.injectMembers(instance)
			return instance
		}
	}
}
