/*
 * Serves the signed-in user's profile and permission scopes, read on each access from the sticky
 * AuthenticatedEvent on the event bus rather than kept in fields. Status changes arrive through
 * onEventMainThread and go to profileListener. logout and requestProfileByServer write back to the
 * bus: the first posts a sticky status-2 event, and the second posts a sticky
 * UserAuthenticatedRequestEvent carrying the stored token. While profileListener is null, every
 * callback is dropped silently.
 */
package com.bravebex.auth.interactors

import android.os.Handler
import com.bravebex.auth.listeners.IProfile
import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.security.ISecurityContext
import com.bravebex.interactors.base.EventBusInteractor
import com.bravebex.models.FacebookSecurityScopesModel
import com.bravebex.models.SecurityScopesModel
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.security.AuthenticationHelpers
import com.bravebex.networking.services.FacebookSecurityContext
import com.bravebex.networking.services.data.UserAuthenticatedData
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent
import javax.inject.Inject

class ProfileInteractor @Inject
constructor(eventBus: IEventBus,
            private val accessTokenHolder: AccessTokenHolder) : EventBusInteractor(eventBus) {

    var profileListener: IProfile? = null

    // Null until some AuthenticatedEvent has been posted sticky, and then the two getters that
    // read it return null as well.
    private val authenticatedEvent: AuthenticatedEvent?
        get() {
            return eventBus.getStickyEvent(AuthenticatedEvent::class.java)
        }

    private fun findFacebookSecurityContext(): FacebookSecurityContext? {
        val contexts = securityContexts ?: return null
        // Matches only the exact runtime class, so a subclass of FacebookSecurityContext is not
        // found; if several match, the first one wins.
        return contexts.firstOrNull { it::class.java === FacebookSecurityContext::class.java } as? FacebookSecurityContext
    }

    private val authenticatedProfile: ProfileItem?
        get() {
            val event = authenticatedEvent ?: return null
            return event.profile
        }

    private val securityContexts: List<ISecurityContext>?
        get() {
            val event = authenticatedEvent ?: return null
            return event.securityContexts
        }

    fun logout() {
        accessTokenHolder.braveBexAccessToken = null
        // Posted sticky, so later profile and scope reads see this logged-out event;
        // onEventMainThread sends status 2 to onFailed.
        eventBus.postSticky(AuthenticatedEvent(2))
    }

    @Suppress("unused")
    fun onEventMainThread(event: AuthenticatedEvent) {
        // Statuses other than 0 to 3 produce no callback.
        when (event.status) {
            3 -> {
                val profileListener = this.profileListener ?: return
                profileListener.onUnauthorized()
            }
            1 -> {
                FdLog.d(TAG, "AuthenticatedEvent profile")
                val profileListener = this.profileListener ?: return
                profileListener.onLoad(event.profile)
            }
            2 -> {
                val profileListener = this.profileListener ?: return
                profileListener.onFailed()
            }
            0 -> {
                val profileListener = this.profileListener ?: return
                profileListener.onLoading()
            }
        }
    }

    // Runs the callback synchronously, before returning, with the sticky event's profile, or with
    // null when no event has been posted.
    fun requestProfile(callback: (profile: ProfileItem?) -> Unit) {
        callback(authenticatedProfile)
    }

    fun requestProfileByServer() {
        // Retries every 1000 ms, with no limit, until something subscribes to
        // UserAuthenticatedRequestEvent; Handler() binds to the calling thread's Looper, so the
        // calling thread must have one.
        if (!eventBus.hasSubscriberForEvent(UserAuthenticatedRequestEvent::class.java)) {
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    FdLog.d(TAG, "postDelayed")
                    requestProfileByServer()
                }
            }, 1000)
        } else {
            FdLog.d(TAG, "requestProfileByServer")
            val accessToken = accessTokenHolder.braveBexAccessToken
            if (accessToken != null) {
                FdLog.d(TAG, "token")
                val data = UserAuthenticatedData(
                        "bravebex",
                        accessToken
                )
                eventBus.postSticky(UserAuthenticatedRequestEvent(data))
            } else {
                FdLog.d(TAG, "no token")
                // With no stored token no request is posted, and the listener gets the same
                // unauthorized callback as status 3.
                val profileListener = this.profileListener ?: return
                profileListener.onUnauthorized()
            }
        }
    }

    fun requestSecurityFacebookScope(callback: (model: FacebookSecurityScopesModel) -> Unit) {
        val securityContext = findFacebookSecurityContext()
        val model = FacebookSecurityScopesModel(
                securityContext?.hasCredential(FacebookSecurityContext.PUBLISH_PERMISSION)
                        ?: false
        )
        callback(model)
    }

    fun requestSecurityScopes(callback: (model: SecurityScopesModel) -> Unit) {
        val securityContexts = securityContexts
        // Each scope is false while no authenticated event exists; otherwise the helpers decide
        // from the contexts.
        val canReport = securityContexts != null && AuthenticationHelpers.canReport(securityContexts)
        val canFollow = securityContexts != null && AuthenticationHelpers.canFollow(securityContexts)
        val canComment = securityContexts != null && AuthenticationHelpers.canComment(securityContexts)
        val canVote = securityContexts != null && AuthenticationHelpers.canVote(securityContexts)
        val model = SecurityScopesModel(canReport, canFollow, canComment, canVote)
        callback(model)
    }

    companion object {

        const val TAG = "ProfileInteractor"
    }
}
