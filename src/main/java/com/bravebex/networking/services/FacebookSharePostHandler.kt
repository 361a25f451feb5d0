/*
 * Posts a message and link to the Facebook Graph feed endpoint on a background thread and reports
 * the outcome on the event bus. An AuthenticatedEvent stores the Facebook security context in a
 * field, and a later PostUploadEvent reads it inside the executor task, so an upload goes ahead
 * only once authentication has supplied a context that holds a token. Results are posted as
 * PostUploadResultEvent, keyed by the request id of the upload event.
 */
package com.bravebex.networking.services

import android.net.Uri
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.FetchRequest
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.successWithResponseStatus
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.model.FacebookToken
import com.bravebex.networking.services.events.PostUploadEvent
import com.bravebex.networking.services.events.PostUploadResultEvent
import com.bravebex.networking.services.network.AsyncThreadHandler
import com.bravebex.networking.services.network.IHostedHandler
import java.util.concurrent.ExecutorService

class FacebookSharePostHandler(threadExecutor: ExecutorService,
                               private val eventBus: IEventBus,
                               private val fetcher: IFetcher) : AsyncThreadHandler(threadExecutor),
    IHostedHandler {
    /**
     * Replaced on each AuthenticatedEvent, and null when that event has no Facebook context; it is
     * read later inside the upload task.
     */
    private var securityContext: FacebookSecurityContext? = null

    override fun requireRegisterSticky(): Boolean {
        return false
    }

    private fun findSecurityContext(event: AuthenticatedEvent): FacebookSecurityContext? {
        val securityContexts = event.securityContexts ?: return null
        // The match is on the exact class, so subclasses of FacebookSecurityContext are skipped,
        // and the first match wins.
        return securityContexts.firstOrNull { it.javaClass == FacebookSecurityContext::class.java } as? FacebookSecurityContext
    }


    fun onEvent(event: AuthenticatedEvent) {
        FdLog.d("set security context for upload service")
        securityContext = findSecurityContext(event)
    }

    fun onEvent(event: PostUploadEvent) {
        executeOnThread(Runnable {
            // If the context, the token holder or the token string is missing, the task returns
            // without posting any result event.
            val context: FacebookSecurityContext = securityContext ?: return@Runnable
            val facebookToken: FacebookToken = context.facebookToken ?: return@Runnable

            val token: String = facebookToken.token ?: return@Runnable

            val builder = Uri.parse("https://graph.facebook.com")
                .buildUpon()
                .appendPath("v2.9")
                .appendPath("me")
                .appendPath("feed")
                .appendQueryParameter("access_token", token)
                .appendQueryParameter("message", event.message)
                .appendQueryParameter("link", event.link)

            try {
                val uri = builder.build().toString()
                val request = FetchRequest("POST", uri, null, null)
                val response = fetcher.fetch(request)
                // successWithResponseStatus sets the flag; any exception from building the URI or
                // fetching posts false instead.
                eventBus.post(PostUploadResultEvent(event.requestId, response.successWithResponseStatus()))
            } catch (e: Exception) {
                FdLog.e(e.message)
                eventBus.post(PostUploadResultEvent(event.requestId, false))
            }
        })
    }


}
