/*
 * Fetches video lists, search results and single-video streams from an external source over an
 * event bus, and hands the results back to a listener. requestListOfVideos and
 * requestListOfSearchVideos post request events tagged with a fresh id, and the matching response
 * handlers convert the items and pass one page to the listener. An ApiRequestEvent whose "type"
 * matches the listener's sourceId starts a single-video lookup, whose response is republished as a
 * RemoteVideoStatusChangedEvent. All handlers share one requestId: a response is handled only if
 * its id equals it, and a newer request overwrites it so earlier responses are dropped.
 */
package com.bravebex.main.scenes

import android.os.Bundle

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.main.extensions.registerSafe
import com.bravebex.main.extensions.unregisterSafe
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.remote.events.ApiRequestEvent
import com.bravebex.remote.events.RemoteVideoStatusChangedEvent
import com.bravebex.remote.external.ExternalVideoDescriptionItem
import com.bravebex.remote.external.PagerData
import com.bravebex.remote.external.services.ExternalSourceError
import com.bravebex.remote.external.services.GetVideoFromExternalSourceRequestEvent
import com.bravebex.remote.external.services.GetVideoFromExternalSourceResponseEvent
import com.bravebex.remote.external.services.ListVideosFromExternalSourceRequestEvent
import com.bravebex.remote.external.services.ListVideosFromExternalSourceResponseEvent
import com.bravebex.remote.external.services.SearchVideosFromExternalSourceRequestEvent
import com.bravebex.remote.external.services.SearchVideosFromExternalSourceResponseEvent
import com.bravebex.remote.services.data.RemoteVideoItemDescription
import com.bravebex.remote.services.data.VideoItem

import de.greenrobot.event.EventBus

/**
 * Registers itself on the bus in init, so an instance stays subscribed until dispose is called.
 */
class ExternalSourceVideoFragmentInteractor(
        private val eventBus: EventBus
) {
    /**
     * -1 marks that no request is pending; each new request replaces it with the next value from
     * NetworkingConstants.nextId.
     */
    private var requestId = -1
    /**
     * Bundle of the ApiRequestEvent that started the current single-video lookup, sent back with
     * the status 1 event; it is kept until the next lookup replaces it.
     */
    private var bundle: Bundle? = null

    /**
     * Supplies the sourceId for scheme ids and ApiRequestEvent matching; while it is null,
     * responses are returned from early without resetting requestId.
     */
    var listener: ExternalSourcesItemsListener? = null

    init {
        eventBus.registerSafe(this)
    }

    /**
     * Skips items with an empty id and builds a schemeId of the form "sourceId:itemId", so source
     * "src" and id "abc" give "src:abc", or "unknown:abc" when no listener is set; a null length
     * becomes duration 0 and a null list gives an empty result.
     */
    private fun convertToDescriptions(items: List<ExternalVideoDescriptionItem>?): ArrayList<RemoteVideoItemDescription> {
        val descriptions = ArrayList<RemoteVideoItemDescription>()

        if (items != null) {
            for (item in items.filter { it.id.isNotEmpty() }) {
                val description = RemoteVideoItemDescription()
                description.schemeId = "${listener?.sourceId ?: "unknown"}:${item.id}"
                description.title = item.title
                description.icon = item.previewUrl
                description.description = item.description
                description.duration = item.lengthInSeconds?.toLong() ?: 0
                descriptions.add(description)
            }
        }
        return descriptions
    }

    /**
     * Resets the pending id and removes this instance from the bus.
     */
    fun dispose() {
        requestId = -1
        eventBus.unregisterSafe(this)
    }

    /**
     * Recovers the 1-based page from the request's pager as skip / count + 1, so skip 40 with
     * count 20 gives page 3, reversing the skip computed when the request was made.
     */
    fun onEvent(event: ListVideosFromExternalSourceResponseEvent) {
        try {
            // Drops responses to superseded requests; requestId is left unchanged here.
            if (event.request.requestId != requestId || listener == null) {
                return
            }
            if (event.status == IResponseEvent.SUCCESS) {
                // A successful response can still carry error details; they are only logged and
                // the items are delivered anyway.
                val exceptionDetails: ExternalSourceError? = event.exceptionDetails
                if (exceptionDetails != null) {
                    FdLog.e(TAG, "SUCCESS "
                            + "message: ${exceptionDetails.message}, "
                            + "location: ${exceptionDetails.location}, "
                            + "details: ${exceptionDetails.details}")
                }

                val descriptions = convertToDescriptions(event.videos)

                val pager = event.request.pager
                val page = pager.skip / pager.count + 1
                listener?.addExternalSourcesItems(descriptions, event.status, page, pager.count)
            } else {
                val exceptionDetails: ExternalSourceError? = event.exceptionDetails
                if (exceptionDetails != null) {
                    FdLog.e(TAG, "message: ${exceptionDetails.message}")
                }
                // On failure the listener gets no items, only this call.
                listener?.requestError()
            }

            // Reset only after a matched response, so a later response with the same id is
            // ignored; if an exception is thrown before this line, the catch logs it and requestId
            // stays set.
            requestId = -1
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
    }

    /**
     * pageIndex is 1-based: page 3 with count 20 gives skip 40; overwriting requestId makes any
     * response to an earlier list, search or video request be ignored.
     */
    fun requestListOfSearchVideos(sourceId: String, query: String, pageIndex: Int, count: Int) {
        val pager = PagerData((pageIndex - 1) * count, count)
        requestId = NetworkingConstants.nextId.incrementAndGet()
        eventBus.post(
                SearchVideosFromExternalSourceRequestEvent(requestId, sourceId, query, pager)
        )
    }

    /**
     * Same paging and id rules as the search request, without a query.
     */
    fun requestListOfVideos(sourceId: String, pageIndex: Int, count: Int) {
        val pager = PagerData((pageIndex - 1) * count, count)
        requestId = NetworkingConstants.nextId.incrementAndGet()
        eventBus.post(
                ListVideosFromExternalSourceRequestEvent(requestId, sourceId, pager)
        )
    }

    /**
     * Handles search responses with the same id check, page recovery and listener calls as the
     * list handler.
     */
    fun onEvent(event: SearchVideosFromExternalSourceResponseEvent) {
        try {
            if (event.request.requestId != requestId || listener == null) {
                return
            }
            if (event.status == IResponseEvent.SUCCESS) {
                val exceptionDetails: ExternalSourceError? = event.exceptionDetails
                if (exceptionDetails != null) {
                    FdLog.e(TAG, "SUCCESS "
                            + "message: ${exceptionDetails.message}, "
                            + "location: ${exceptionDetails.location}, "
                            + "details: ${exceptionDetails.details}")
                }

                val descriptions = convertToDescriptions(event.videos)

                val pager = event.request.pager
                val page = pager.skip / pager.count + 1
                listener?.addExternalSourcesItems(descriptions, event.status, page, pager.count)
            } else {
                val exceptionDetails: ExternalSourceError? = event.exceptionDetails
                if (exceptionDetails != null) {
                    FdLog.e(TAG, "message: ${exceptionDetails.message}")
                }
                listener?.requestError()
            }

            requestId = -1
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
    }

    /**
     * Success here also requires non-null externalVideoData; otherwise the failure branch posts
     * status 2 and the listener is not called.
     */
    fun onEvent(event: GetVideoFromExternalSourceResponseEvent) {
        try {
            if (event.request.requestId != requestId || listener == null) {
                return
            }
            if (event.status == IResponseEvent.SUCCESS
                    && event.externalVideoData != null) {
                val exceptionDetails: ExternalSourceError? = event.exceptionDetails
                if (exceptionDetails != null) {
                    FdLog.e(TAG, "SUCCESS "
                            + "message: ${exceptionDetails.message}, "
                            + "location: ${exceptionDetails.location}, "
                            + "details: ${exceptionDetails.details}")
                }
                // Each stream reference becomes one VideoItem with the requested videoId, its URL,
                // two zeros and its quality as text.
                val videoItems = ArrayList<VideoItem>()

                event.externalVideoData?.let {
                    // Sorts references highest quality first, so quality 1080 comes before 720 in
                    // the posted list.
                    for (reference in it.streamReferences.sortedByDescending { it.quality }) {
                        videoItems.add(VideoItem(
                                event.request.videoId,
                                reference.videoStreamUrl,
                                0,
                                0,
                                reference.quality.toString()
                        ))
                    }
                }

                // status 1: stream references received
                eventBus.post(RemoteVideoStatusChangedEvent(
                        1, bundle, videoItems))
            } else {
                val exceptionDetails: ExternalSourceError? = event.exceptionDetails
                if (exceptionDetails != null) {
                    FdLog.e(TAG, "message: ${exceptionDetails.message}")
                }
                // status 2: request failed
                eventBus.post(RemoteVideoStatusChangedEvent(
                        2))
            }

            // Clears the pending id after either branch so repeated responses are ignored.
            requestId = -1
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
    }

    /**
     * Reacts only when the bundle's "type" equals the listener's sourceId; a missing or empty
     * "uid" posts status 2 at once without sending any request.
     */
    fun onEvent(event: ApiRequestEvent) {
        listener?.let { listener ->
            val type = event.bundle.getString("type")
            if (type == listener.sourceId) {
                val uid = event.bundle.getString("uid")

                if (uid == null || uid.isEmpty()) {
                    // status 2: request failed
                    eventBus.post(RemoteVideoStatusChangedEvent(
                            2, event.bundle))
                } else {
                    // status 0: loading started
                    eventBus.post(RemoteVideoStatusChangedEvent(
                            0, event.bundle))
                    // Taken after the status 0 event is posted; this new id also supersedes any
                    // pending list or search request, since all share requestId.
                    requestId = NetworkingConstants.nextId.incrementAndGet()
                    // Saved so the response handler can attach this bundle to the status 1 event.
                    bundle = event.bundle
                    this.listener?.let {
                        eventBus.post(
                                GetVideoFromExternalSourceRequestEvent(requestId, it.sourceId, uid))
                    }
                }
            }
        }
    }

    /**
     * Implemented by the consumer of results; sourceId both prefixes scheme ids and selects which
     * ApiRequestEvents are handled.
     */
    interface ExternalSourcesItemsListener {
        val sourceId: String

        /**
         * page is 1-based, count is the requested page size, and status is IResponseEvent.SUCCESS
         * on every call made here.
         */
        fun addExternalSourcesItems(items: List<RemoteVideoItemDescription>,
                                    status: Int, page: Int, count: Int)

        /**
         * Called only for failed list or search responses; single-video failures go out as status
         * 2 events instead.
         */
        fun requestError()
    }

    companion object {

        private val TAG = ExternalSourceVideoFragmentInteractor::class.java.simpleName
    }
}
