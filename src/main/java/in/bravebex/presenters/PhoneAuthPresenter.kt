/*
 * Handles the result of adding a provider. On success it stores the returned token in the injected
 * AccessTokenHolder and finishes the view with result code 0. Permanent errors are sorted by their
 * code into one of three view messages, and temporary errors get the general one.
 * onErrorLinkingPositiveClick finishes with result code 1.
 */
package `in`.bravebex.presenters

import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.services.events.AddingProviderResponseEvent

import `in`.bravebex.views.PhoneAuthView

import javax.inject.Inject

class PhoneAuthPresenter @Inject constructor(private val accessTokenHolder: AccessTokenHolder) : BaseMvpPresenter<PhoneAuthView>() {

    fun onEventMainThread(event: AddingProviderResponseEvent) {
        when (event.status) {
            IResponseEvent.SUCCESS -> {
                val bravebexToken = event.bravebexToken
                // A success without a token neither stores anything nor finishes, so the view
                // stays open.
                if (bravebexToken != null) {
                    accessTokenHolder.braveBexAccessToken = bravebexToken
                    view?.finishWithResultCode(0)
                }
            }
            IResponseEvent.PERMANENT_ERROR -> when (event.code) {
                "register/phone-used-by-another-user", "providers/account-used-by-another-user" -> {
                    view?.showErrorUsedByAnother()
                }
                "providers/another-account-already-linked" -> {
                    view?.showErrorAlreadyLinked()
                }
                else -> {
                    view?.showErrorGeneral()
                }
            }
            IResponseEvent.TEMPORARY_ERROR -> view?.showErrorGeneral()
        }
    }

    fun onErrorLinkingPositiveClick() {
        view?.finishWithResultCode(1)
    }
}
