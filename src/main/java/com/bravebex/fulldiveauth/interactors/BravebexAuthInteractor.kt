package com.bravebex.fulldiveauth.interactors

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.auth.listeners.IProfile
import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.fulldiveauth.events.BravebexAuthRequestEvent
import com.bravebex.fulldiveauth.events.BravebexAuthResponseEvent
import com.bravebex.fulldiveauth.preferences.BravebexAuthenticationTokenHolder
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.interactors.base.EventBusInteractor
import com.bravebex.networking.data.NetworkingConstants

import javax.inject.Inject

/**
 * Performs authentication based on the stored permanent key
 */
class BravebexAuthInteractor @Inject constructor(
        eventBus: IEventBus,
        private val profileInteractor: ProfileInteractor,
        private val accessTokenHolder: AccessTokenHolder,
        private val bravebexAuthenticationTokenHolder: BravebexAuthenticationTokenHolder
) : EventBusInteractor(eventBus) {

    private var lastRequestId: Int = 0

    var profileListener: IProfile? = null

    /**
     * User has logged out so the stored token should be removed
     */
    fun logout() {
        // Writing null removes the stored key, so requestBravebexAuth then sends a null key until
        // a later success stores a new one.
        bravebexAuthenticationTokenHolder.permanentKey = null
    }

    /**
     * callback responsible for caching stored permanent Key
     * and triggering profile load after the auth has completed
     */
    fun onEventMainThread(event: BravebexAuthResponseEvent) {
        when (event.status) {
            IResponseEvent.SUCCESS -> {
                // The key and session id are saved before the profile request, so they persist
                // even if that request fails.
                bravebexAuthenticationTokenHolder.permanentKey = event.permanentKey
                accessTokenHolder.braveBexAccessToken = event.sessionId
                profileInteractor.requestProfileByServer()
            }
            // With no listener set, failures are dropped; any other status is ignored.
            IResponseEvent.TEMPORARY_ERROR -> profileListener?.onFailed()
            IResponseEvent.PERMANENT_ERROR -> profileListener?.onFailedPermanently()
        }
    }

    /**
     * Perform Auth request
     */
    fun requestBravebexAuth() {
        // Ids come from the shared counter, so each request gets a new id.
        lastRequestId = NetworkingConstants.nextId.incrementAndGet()
        // The key is null if none was saved or after logout.
        eventBus.post(BravebexAuthRequestEvent(lastRequestId, bravebexAuthenticationTokenHolder.permanentKey))
    }
}
