/*
 * Fetches the "dive" resource list for request mean 41 and reports the outcome on the event bus.
 * requestDive builds a GET query from the event Bundle's optional filters and paging values and
 * runs it on the calling thread. It posts start events and then a SocialDiveEvent with code 1 and
 * the parsed ResourceModel list, or code 2 with none. The total count from the X-Total-Count
 * header is also written back into the request Bundle under "count".
 */
package com.bravebex.networking.services.subhandlers

import android.os.Bundle

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.getHeaderValue
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.events.SocialDiveEvent
import com.bravebex.networking.events.SocialFeedEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.parsers.ResourceModelParser
import com.bravebex.networking.utils.ServerTimeUtils

class DiveSubhandler(
    val eventBus: IEventBus,
    tokenProvider: IAuthDataProvider,
    private val networkConfig: INetworkConfiguration,
    private val fetcher: IFetcher
) : SocialSubhandler(tokenProvider) {

    override val identitiesCanHandle: List<Int> get() {
        return listOf(41)
    }

    override fun handle(event: SocialRequestEvent) {
        when (event.requestMean) {
            41 -> requestDive(event.bundle, event.requestIdentity)
        }
    }

    private fun requestDive(bundle: Bundle, requestId: Int) {
        val profileToken = token
        // Two code 0 events are posted: a SocialFeedEvent here and a SocialDiveEvent before the
        // request, both carrying the same bundle.
        eventBus.post(SocialFeedEvent(requestId, 0, bundle))
        val perPage = bundle.getInt("per_page", -1)
        val page = bundle.getInt("page", -1)
        // With no sort in the bundle, results are requested with sort "-score".
        val sort = bundle.getString("sort", "-score")
        val filter = bundle.getString("filter")
        val fields = bundle.getString("fields")
        val query = bundle.getString("query")
        val reactions = bundle.getString("reactions")
        val connectionLimit = bundle.getInt("connectionLimit", -1)
        // The trending and includeNotSafe flags are sent only when their keys are present, as
        // "true" or "false"; if the key is absent the parameter is left off.
        val includeTrending = if (bundle.containsKey("trending")) {
            bundle.getBoolean("trending")
        } else null
        val includeNotSafe = if (bundle.containsKey("includeNotSafe")) {
            bundle.getBoolean("includeNotSafe")
        } else null
        var resources: List<ResourceModel>? = null
        // total stays -1 when the header is absent.
        var total = -1
        eventBus.post(SocialDiveEvent(requestId, 0, bundle))
        try {
            val apiBuilder = ApiRequestBuilder.create(networkConfig, fetcher)
                .forResource("dive")
                .withUserToken(profileToken)
                .withOptionalParameter("filter", filter)
                .withOptionalParameter("fields", fields)
                .withOptionalParameter("sort", sort)
                .withOptionalParameter("reactions", reactions)
                .withOptionalParameter("q", query)
                .withOptionalParameter("trending", includeTrending?.toString())
                .withOptionalParameter("includeNotSafe", includeNotSafe?.toString())
                .verb("GET")
            if (perPage > 0) {
                apiBuilder.withOptionalParameter("per_page", perPage.toString())
            }
            // Unlike the comments requests, page 0 is left off here; only pages above zero are
            // sent.
            if (page > 0) {
                apiBuilder.withOptionalParameter("page", page.toString())
            }
            if (connectionLimit >= 0) {
                apiBuilder.withOptionalParameter("connectionLimit", connectionLimit.toString())
            }
            val httpResponse = apiBuilder.execute()
            // The header is read before the success check, so the bundle's "count" is set even
            // when the body is then not parsed.
            val totalCountStr = httpResponse.getHeaderValue("X-Total-Count")
            if (totalCountStr != null) {
                total = totalCountStr.toInt()
                bundle.putInt("count", total)
            }
            if (httpResponse.successWithContent()) {
                // The time delta comes straight from ServerTimeUtils here, not from a local
                // timestamp taken by this code.
                val timeOffset = ServerTimeUtils.getServerTimeDelta(httpResponse)
                resources = ResourceModelParser.parseResourceList(httpResponse.responseText, timeOffset)
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
        // The success event carries a new ArrayList copy of the parsed list along with the total.
        // The failure event carries only the bundle, which may still hold "count" from the header.
        if (resources != null) {
            eventBus.post(SocialDiveEvent(requestId, 1, bundle, ArrayList(resources), total))
        } else {
            eventBus.post(SocialDiveEvent(requestId, 2, bundle))
        }
    }
}
