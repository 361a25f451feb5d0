/*
 * Presenter for linking a Facebook account to the current user. A Facebook token from onSuccess is
 * posted as a UserAuthenticatedRequestEvent for the facebook provider, and the
 * AddingProviderResponseEvent that comes back decides the outcome. On SUCCESS with a token, it
 * stores the new bravebex token and finishes with result code 0. Errors show an error view, and
 * onErrorLinkingPositiveClick then finishes with result code 1. Cancelling the Facebook login
 * finishes with -1, and cancelling a retry finishes with 1.
 */
package com.bravebex.authentication.facebook.presenters

import com.facebook.FacebookException
import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.authentication.facebook.views.LinkFacebookView
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.networking.services.data.UserAuthenticatedData
import com.bravebex.networking.services.events.AddingProviderResponseEvent
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider
import javax.inject.Inject

class LinkFacebookPresenter @Inject constructor(
		private val accessTokenHolder: AccessTokenHolder
) : FacebookBasePresenter<LinkFacebookView>() {

	override fun onSuccess(token: String?) {
		token?.let {
			post(UserAuthenticatedRequestEvent(UserAuthenticatedData(
					"facebook", it)))
			view?.showProgress()
		}
	}

	override fun onRetryCancel() {
		view?.finishActivityWithResultCode(1)
	}

	override fun onCancel() {
		view?.finishActivityWithResultCode(-1)
	}

	override fun onError(error: FacebookException?) {
		super.onError(error)
		error?.let { view?.showRetryWithError(error.localizedMessage) } ?: view?.showRetry()
	}

	fun onEventMainThread(event: AddingProviderResponseEvent) {
		when (event.status) {
			IResponseEvent.SUCCESS -> {
				// With SUCCESS but a null token, nothing happens and the activity stays open.
				event.bravebexToken?.let {
					accessTokenHolder.braveBexAccessToken = it
					view?.finishActivityWithResultCode(0)
				}
			}
			IResponseEvent.PERMANENT_ERROR -> {
				// Only these two server codes get their own message; any other code falls back to
				// the general error.
				when (event.code) {
					"providers/another-account-already-linked" -> view?.showErrorAlreadyLinked()
					"providers/account-used-by-another-user" -> view?.showErrorUsedByAnother()
					else -> view?.showErrorGeneral()
				}
			}
			IResponseEvent.TEMPORARY_ERROR -> view?.showErrorGeneral()
		}
	}

	fun onErrorLinkingPositiveClick() {
		view?.finishActivityWithResultCode(1)
	}

	class ConstructorProvider(injector: Injector)
		: AbstractInjectingProvider(injector) {
		override fun getWithInjector(injector: Injector): LinkFacebookPresenter {
			val instance = LinkFacebookPresenter(injector.getInstance(KeyRegistry.key35))
			injector.injectMembers(instance)
			return instance
		}
	}
}
