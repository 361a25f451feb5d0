/*
 * Base for executor-backed handlers that need the signed-in user's token. Each AuthenticatedEvent
 * replaces the stored token and profile, and subclasses read them before sending authorized
 * requests.
 */
package com.bravebex.networking.services

import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.network.AsyncThreadHandler
import com.bravebex.networking.services.network.IHostedHandler
import java.util.concurrent.ExecutorService

abstract class AuthorizedApiBaseHandler(threadExecutor: ExecutorService) :
    AsyncThreadHandler(threadExecutor), IHostedHandler {
    override var token: String? = null
    protected var profile: ProfileItem? = null
        private set

    /**
     * Uses IHostedHandler's implementation, not AsyncThreadHandler's.
     */
    override fun dispose() {
        super<IHostedHandler>.dispose()
    }

    override fun requireRegisterSticky(): Boolean {
        return true
    }

    fun onEvent(event: AuthenticatedEvent) {
        token = event.getBravebexToken()
        event.getSecurityContexts()
        profile = event.getProfile()
    }
}
