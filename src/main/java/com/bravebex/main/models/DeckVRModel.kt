/*
 * Tracks the loading of one user deck whose resources come from several sources, each fetched by
 * its own numbered request. Callers register request ids with addRequest, ask getNotLoadedSources
 * which sources still need a request, and hand each response to loadResources. loadResources
 * merges the results into one list ordered newest first and recomputes the deck's overall state
 * from the per-source statuses. All of this bookkeeping is locked on the instance, and parcelling
 * keeps only the deck.
 */
package com.bravebex.main.models

import android.os.Parcel
import android.os.Parcelable
import android.util.SparseArray
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.networking.model.UserDeckModel
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.models.DeckModel
import com.bravebex.networking.services.models.sources.SourceModel

class DeckVRModel : Parcelable {
    val deck: UserDeckModel
    /**
     * One of the STATE_* constants; it is recomputed by updateState after every response or reset.
     */
    var state: Int = 0
        private set
    /**
     * Result status per source, filled only once a response has arrived for that source.
     */
    val sourcesResultStatus = HashMap<SourceModel, Int>()
    /**
     * Pending request id to source, holding only requests not yet answered.
     */
    val requestIdMapping = SparseArray<SourceModel>()
    var items: ArrayList<ResourceModel> = ArrayList<ResourceModel>()

    constructor(deck: UserDeckModel) {
        this.deck = deck
        state = STATE_LOADING
    }

    constructor(parcel: Parcel) : this(parcel.readParcelable<UserDeckModel>(DeckModel::class.java.classLoader)!!)

    // Merges the new resources into items starting from the end and returns
    // the positions at which each new resource was placed.
    private fun unsafeMergeResources(resources: List<ResourceModel>): IntArray {
        // Both lists must already be sorted newest first, because a new resource goes after an old
        // one only when its date is strictly older. Example: items [3,1] and resources [4,2] give
        // [4,3,2,1] and positions [0,2]. When every new resource is placed, the remaining old
        // items are already in their final slots.
        val oldSize = items.size
        items.addAll(resources)

        var leftIterator = oldSize - 1
        var rightIterator = resources.size - 1
        var mergeIterator = items.size - 1

        val itemIds = IntArray(resources.size)

        while (rightIterator >= 0) {
            if (leftIterator >= 0 && resources[rightIterator].creationDate >= items[leftIterator].creationDate) {
                items[mergeIterator--] = items[leftIterator--]
            } else {
                items[mergeIterator--] = resources[rightIterator]
                itemIds[rightIterator--] = mergeIterator + 1
            }
        }

        return itemIds
    }

    /**
     * The state leaves LOADING only when every source of the deck has a recorded status. Then no
     * successes gives FAILED, as many successes as deck.sources.size gives LOADED, and anything
     * between gives LOADED_WITH_ERRORS. A deck with no sources therefore ends up FAILED.
     */
    private fun updateState() {
        var loaded = 0
        val allSources = deck.sources.values.toHashSet()
        if (sourcesResultStatus.keys == allSources) {
            for ((_, value) in sourcesResultStatus.entries) {
                if (value == IResponseEvent.SUCCESS) {
                    ++loaded
                }
            }
            state =
                if (loaded == 0) STATE_FAILED else if (loaded == deck.sources.size) STATE_LOADED else STATE_LOADED_WITH_ERRORS
        } else state = STATE_LOADING
    }

    @Synchronized
    fun addRequest(requestId: Int, source: SourceModel) {
        FdLog.d(TAG, "addRequest $requestId ${source.id}")
        requestIdMapping.append(requestId, source)
    }

    @Synchronized
    fun getNotLoadedSources(): Collection<SourceModel> {
        FdLog.d(TAG, "getNotLoadedSources")
        val loadingSources = HashSet<SourceModel>(requestIdMapping.size())

        for (i in 0 until requestIdMapping.size())
            loadingSources.add(requestIdMapping.valueAt(i))

        return deck.sources
            .filter { !sourcesResultStatus.containsKey(it.value) && !loadingSources.contains(it.value) }
            .values
    }

    @Synchronized
    fun hasRequest(requestId: Int): Boolean {
        return requestIdMapping.get(requestId) != null
    }

    @Synchronized
    fun loadResources(requestId: Int, resources: List<ResourceModel>, status: Int): IntArray {
        FdLog.d(TAG, "loadResources() ${resources.size} items from source ${requestIdMapping.get(requestId)?.id}")
        val source = requestIdMapping.get(requestId)

        if (source != null) {
            requestIdMapping.delete(requestId)

            for (resource in resources) {
                resource.provider = source
            }

            val itemIds = unsafeMergeResources(resources)

            sourcesResultStatus[source] = status
            updateState()

            return itemIds
        } else return IntArray(0)
    }

    @Synchronized
    fun resetRequests() {
        requestIdMapping.clear()

        // filter builds a separate map, so removing keys from sourcesResultStatus in the loop
        // below never changes the map being iterated.
        val success = sourcesResultStatus
            .filter { it.value != IResponseEvent.SUCCESS }

        for ((key) in success) {
            sourcesResultStatus.remove(key)
        }

        updateState()
    }

    @Synchronized
    fun resetResources() {
        items = ArrayList<ResourceModel>()
        sourcesResultStatus.clear()
        resetRequests()
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the deck is written, so a recreated model starts in STATE_LOADING with no items,
        // statuses or requests.
        dest.writeParcelable(deck, flags)
    }

    companion object {

        private val TAG: String = DeckVRModel::class.java.simpleName

        const val STATE_LOADING = 1
        const val STATE_FAILED = 0
        const val STATE_LOADED = 2
        const val STATE_LOADED_WITH_ERRORS = 3

        @JvmField
        val CREATOR: Parcelable.Creator<DeckVRModel> =
            object : Parcelable.Creator<DeckVRModel> {
                override fun createFromParcel(parcel: Parcel): DeckVRModel {
                    return DeckVRModel(parcel)
                }

                override fun newArray(size: Int): Array<DeckVRModel?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
