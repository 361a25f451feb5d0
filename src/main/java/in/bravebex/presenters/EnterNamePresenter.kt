/*
 * Runs the name-entry step of sign-in. onCreate reads a token from a sticky AuthenticatedEvent.
 * onStart then posts a link request if that token exists, or an auth request if not, and shows
 * progress. Tapping OK posts a register request that carries the entered name. Replies come back
 * on the main thread as FirebaseAccessTokenEvent, and status 1 runs the profile step and then
 * posts the user-authenticated request with the access token.
 */
package `in`.bravebex.presenters

import android.content.Context

import com.example.firebaseauthentication.R
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.services.data.UserAuthenticatedData
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent

import `in`.bravebex.events.FirebaseAccessTokenEvent
import `in`.bravebex.events.FirebaseLinkRequestEvent
import `in`.bravebex.events.FirebaseRequestEvent
import `in`.bravebex.events.SendUserContactsToServerEvent
import `in`.bravebex.launcher.getProperty
import `in`.bravebex.launcher.presenters.BaseEnterNamePresenter
import `in`.bravebex.launcher.views.BaseEnterNameView

class EnterNamePresenter : BaseEnterNamePresenter<BaseEnterNameView>() {

    /**
     * Only onCreate sets this, so onStart must run after it to see the token. It stays null when
     * there is no sticky event.
     */
    private var bravebexToken: String? = null

    override fun onCreate(context: Context) {
        super.onCreate(context)
        val event = getStickyEvent(AuthenticatedEvent::class.java)
        if (event != null) {
            bravebexToken = event.bravebexToken
        }
    }

    override fun onStart() {
        super.onStart()
        if (bravebexToken != null) {
            post(FirebaseLinkRequestEvent(0))
        } else {
            post(FirebaseRequestEvent(FirebaseRequestEvent.REQUEST_AUTH, 0))
        }
        view?.showProgress()
    }

    override fun onOkButtonClick(name: String) {
        post(FirebaseRequestEvent(FirebaseRequestEvent.REQUEST_REGISTER, 0, name))
    }

    override fun onGettingProfile() {
        // Copied into a local so the null check still holds when the property is used below.
        val context = context
        // Reads the flag that PhoneCodePresenter.showNextStep writes. If the flag is absent, the
        // default false means no contacts event is posted.
        if (context != null && context.getProperty("shareConstants", false)) {
            post(SendUserContactsToServerEvent())
        }
        super.onGettingProfile()
    }

    fun onEventMainThread(event: FirebaseAccessTokenEvent) {
        when (event.status) {
            0 -> view?.showProgress()
            1 -> {
                // The contacts request goes first, so the sign-in's profile finds it.
                onGettingProfile()
                post(UserAuthenticatedRequestEvent(UserAuthenticatedData("bravebex", event.accessToken)))
            }
            2 -> {
                view?.hideProgress()
                if (event.errorCode == "register/nickname-exists") {
                    // Only this error code shows a message; any other code just hides progress.
                    context?.let { view?.showError(it.getString(R.string.firebase_auth_name_already_exist_error)) }
                }
            }
            3 -> view?.hideProgress()
        }
    }
}
