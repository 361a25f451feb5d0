/*
 * Layout base that loads the items of a deck's sources over the event bus. It subscribes while
 * started. requestResources posts one request per unloaded source and records the request id in
 * the deck first. The onEvent handlers accept only responses whose id the deck holds, sort the
 * items newest first by creation date, load them into the deck and call onUpdateItems so the
 * subclass can refresh. Responses arrive only between onStart and onStop, because the bus
 * registration lasts only that long.
 */
package com.bravebex.main.fragments

import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.main.extensions.registerSafe
import com.bravebex.main.extensions.unregisterSafe
import com.bravebex.main.models.DeckVRModel
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.pulse.services.events.pulse.BravebexSourceLoadingRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.BravebexSourceLoadingResponseEvent
import com.bravebex.networking.pulse.services.events.rss.ReadRssRequestEvent
import com.bravebex.networking.pulse.services.events.rss.ReadRssResponseEvent
import com.bravebex.networking.services.models.sources.BravebexSourceModel
import com.bravebex.networking.services.models.sources.TextSourceModel

abstract class BaseDeckFragment(bravebexContext: BravebexContext) : FrameLayout(bravebexContext) {
    abstract var deckVR: DeckVRModel?

    abstract fun onUpdateItems()

    /**
     * Responses carrying ids the deck did not record are ignored, so requests made elsewhere pass
     * through untouched.
     */
    open fun onEvent(response: ReadRssResponseEvent) {
        deckVR?.let { deck ->
            if (deck.hasRequest(response.request.requestId)) {
                // The RSS status is passed to the deck as is, whatever its value.
                deck.loadResources(
                    response.request.requestId,
                    response.items.sortedByDescending(ResourceModel::creationDate),
                    response.status
                )

                onUpdateItems()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // registerSafe skips a second registration, so repeated starts do not produce duplicate
        // event delivery.
        bravebexContext.eventBus.registerSafe(this)
    }

    override fun onStop() {
        // Unregisters before the parent's stop, so no response is handled once stopping begins.
        bravebexContext.eventBus.unregisterSafe(this)
        super.onStop()
    }

    protected fun requestResources() {
        deckVR?.let { deck ->
            deck.getNotLoadedSources().forEach { item ->
                var id = NetworkingConstants.nextId.incrementAndGet()
                // Recorded before posting, so a response that arrives quickly already matches
                // hasRequest.
                deck.addRequest(id, item)

                when (item) {
                    is TextSourceModel -> {
                        bravebexContext.eventBus.post(
                            ReadRssRequestEvent(
                                id,
                                item.rssUrl,
                                -id
                            )
                        )
                    }
                    is BravebexSourceModel -> {
                        // Adds the sort parameter only when the source has a content request;
                        // without one the source is posted unchanged.
                        item.contentRequest?.let { request ->
                            request.plainQueryParams["sort"] = "-created"
                        }
                        bravebexContext.eventBus.post(BravebexSourceLoadingRequestEvent(id, item))
                    }
                }
            }
        }
    }

    fun onEvent(response: BravebexSourceLoadingResponseEvent) {
        deckVR?.let { deck ->
            if (deck.hasRequest(response.requestIdentity)) {
                // Only status 1 loads items; responses with any other status are matched but
                // ignored.
                if (response.status == 1) {
                    deck.loadResources(
                        response.requestIdentity,
                        response.items.sortedByDescending(ResourceModel::creationDate),
                        response.status
                    )

                    onUpdateItems()
                }
            }
        }
    }
}
