/*
 * Fetches recommended resources related to a given resource and publishes them on the event bus. A
 * RecommendationsRequestEvent is unpacked into getRecommendations, which queues a task on the
 * executor. The task builds an authenticated GET request using the user token from the base
 * handler, parses the reply into ResourceModel objects with the server time delta, and posts a
 * RecommendationsReceivedEvent. Code 1 is posted with the parsed list. Code 2 is posted without a
 * list, both for an unsuccessful response and for any exception.
 */
package com.bravebex.networking.services

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.FetchResponse
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.events.RecommendationsReceivedEvent
import com.bravebex.networking.services.events.RecommendationsRequestEvent
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.parsers.ResourceModelParser
import com.bravebex.networking.utils.ServerTimeUtils
import java.util.concurrent.ExecutorService

class RecommendationApiHandler(threadExecutor: ExecutorService,
                               val eventBus: IEventBus,
                               private val networkConfig: INetworkConfiguration,
                               private val fetcher: IFetcher) : AuthorizedApiBaseHandler(threadExecutor) {

    fun getRecommendations(resourceId: String, quantity: Int, fields: String, filter: String) {
        executeOnThread(Runnable {
            try {
                FdLog.d(TAG, "getRecommendations, resourceId: " + resourceId)
                // token is read when the task runs, not when it is queued, so it reflects whatever
                // the base handler holds at that moment.
                val response: FetchResponse = ApiRequestBuilder
                    .create(networkConfig, fetcher)
                    .forResource("recommendations")
                    .withUserToken(token)
                    .withParameter("type", "resources")
                    .withParameter("number", quantity.toString())
                    .withParameter("currentResourceId", resourceId)
                    .withParameter("fields", fields)
                    .withParameter("filter", filter)
                    .verb("GET")
                    .contentJson()
                    .execute()
                // When successWithContent is false, the same code 2 event as for an exception is
                // posted.
                if (response.successWithContent()) {
                    val resources: List<ResourceModel> = ResourceModelParser
                        .parseResourceList(response.responseText, ServerTimeUtils.getServerTimeDelta(response))

                    eventBus.post(RecommendationsReceivedEvent(1, resources))
                } else {
                    FdLog.w(TAG, "requested recommendations data is empty")
                    eventBus.post(RecommendationsReceivedEvent(2))
                }
            } catch (e: Exception) {
                FdLog.w(TAG, "Error in getRecommendations: " + e.message)
                eventBus.post(RecommendationsReceivedEvent(2))
            }
        })
    }

    fun onEvent(event: RecommendationsRequestEvent) {
        getRecommendations(event.resourceId, event.quantityToRequest, event.fields, event.filter)
    }

    companion object {
        private val TAG = RecommendationApiHandler::class.java.simpleName
    }
}
