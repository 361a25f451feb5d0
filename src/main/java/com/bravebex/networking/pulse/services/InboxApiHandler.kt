/*
 * Sends an inbox item of a given type and payload to the server's "inbox" resource as JSON with
 * the user token. Events are handled on the executor thread, and a failed response is only logged.
 */
package com.bravebex.networking.pulse.services

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.model.InboxItem
import com.bravebex.networking.pulse.services.events.InboxRequestEvent
import com.bravebex.networking.services.AuthorizedApiBaseHandler
import com.bravebex.networking.services.network.ApiRequestBuilder
import java.util.concurrent.ExecutorService

class InboxApiHandler(
    threadExecutor: ExecutorService,
    private val networkConfiguration: INetworkConfiguration,
    private val fetcher: IFetcher
) : AuthorizedApiBaseHandler(threadExecutor) {
    /**
     * The network call runs through executeOnThread, so the caller's thread is not blocked by the
     * request.
     */
    fun onEvent(event: InboxRequestEvent) {
        executeOnThread {
            sendDataToInbox(event.type, event.data)
        }
    }

    fun sendDataToInbox(type: String, data: Any) {
        // The request is built fresh on each call, wrapping type and data in an InboxItem body
        // authorized with the inherited token.
        val response = ApiRequestBuilder.create(networkConfiguration, fetcher)
            .forResource("inbox")
            .contentJson()
            .withObjectBody(InboxItem(type, data))
            .withUserToken(token)
            .execute()
        // Any response without success and content is logged with its status; nothing is retried
        // or returned to the caller.
        if (!response.successWithContent()) {
            FdLog.e(TAG, "Server returns code ${response.responseStatus}")
        }
    }

    override fun requireRegisterSticky(): Boolean {
        return false
    }

    companion object {
        val TAG: String = InboxApiHandler::class.java.name
    }
}
