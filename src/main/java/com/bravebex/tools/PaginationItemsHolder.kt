/*
 * Keeps a growing list of models fetched page by page through an IPageLoader and reports every
 * change to a listener. The status comes from two busy flags and the gap between the requested
 * page and the last loaded page, and each public request only starts while that status is idle.
 * Local and remote refreshes reload the current items by their model ids and replace the whole
 * list. Saving stores the counters and the ids; restoring reloads those ids locally and falls back
 * to a remote fetch when nothing local comes back.
 */
package com.bravebex.tools

import android.os.Bundle
import com.bravebex.networking.pulse.services.data.IModelWithId

class PaginationItemsHolder<T : IModelWithId>(loader: IPageLoader<out T>,
                                     listener: PaginationItemsHolderListener<in T>) : IPaginationItemsHolder {
    /**
     * The casts drop the variance projections so the loader and listener can be used with plain T.
     */
    private val loader = loader as IPageLoader<T>
    private val listener = listener as PaginationItemsHolderListener<T>
    private var remoteLoading = false
    private var localLoading = false
    private var items: MutableList<T> = mutableListOf()
    private var paginationData: PaginationDataModel = PaginationDataModel()

    override val status: Int
        get() {
            // The checks run in this order, so a local load reports STATUS_UPDATE_LOCAL even while
            // a remote load or page request is also pending.
            return when {
                localLoading -> STATUS_UPDATE_LOCAL
                remoteLoading -> STATUS_UPDATE_REMOTE
                paginationData.pageIndex != paginationData.lastLoadedPage -> STATUS_REQUESTED_MORE
                else -> STATUS_IDLE
            }
        }

    override fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    override fun clear() {
        resetRequestMore()
        paginationData.clear()
        items = mutableListOf()
    }

    override fun requestMore() {
        if (status == STATUS_IDLE) {
            // Example: with lastLoadedPage 2, pageIndex becomes 3 and status stays
            // STATUS_REQUESTED_MORE until onLoaded reports page 3 or onFailed rewinds pageIndex.
            ++paginationData.pageIndex
            loader.requestRemoteItemsByPage(paginationData.pageIndex,
                object : PageResponseListener<T> {
                    override fun onLoaded(items: List<T>, page: Int, total: Int) {
                        this@PaginationItemsHolder.items.addAll(items)
                        paginationData.total = total
                        paginationData.lastLoadedPage = page
                        listener.onLoaded(this@PaginationItemsHolder.items, total)
                    }

                    override fun onFailed() {
                        // Rewinding the index returns the holder to idle, so a later requestMore
                        // can retry the same page.
                        paginationData.pageIndex = paginationData.lastLoadedPage
                        listener.onFailed()
                    }
                })
        }
    }

    override fun resetRequestMore() {
        loader.resetRequestsRemoteItemsByPage()
        paginationData.pageIndex = paginationData.lastLoadedPage
    }

    override fun restoreInstanceState(bundle: Bundle) {
        // The bundle must hold both entries written by saveInstanceState, or the !! throws.
        // pageIndex is rewound so that a page request pending at save time does not leave the
        // restored holder busy.
        paginationData = bundle.getParcelable<PaginationDataModel>(PAGINATION_DATA)!!
        paginationData.pageIndex = paginationData.lastLoadedPage
        val ids = bundle.getStringArray(PAGINATION_ITEM_IDS)!!
        loadLocalItems(ids.toList()) {
            listener.onLoading()
            loadRemoteItems(it)
        }
    }

    override fun saveInstanceState(bundle: Bundle) {
        bundle.putParcelable(PAGINATION_DATA, paginationData)
        val ids = collectModelIds()
        bundle.putStringArray(PAGINATION_ITEM_IDS, ids.toTypedArray())
    }

    override fun updateLocal() {
        if (status == STATUS_IDLE) {
            loadLocalItems(collectModelIds())
        }
    }

    override fun updateLocalOrRequestIfEmpty() {
        if (items.isEmpty()) {
            requestMore()
        } else {
            updateLocal()
        }
    }

    override fun updateRemote() {
        if (status == STATUS_IDLE) {
            loadRemoteItems(collectModelIds())
        }
    }

    override fun clearAndRequest() {
        clear()
        requestMore()
    }

    private fun loadLocalItems(ids: List<String>, onNotLoaded: ((List<String>) -> Unit)? = null) {
        // The flag is cleared inside the callback, so the holder stays busy until the loader
        // answers.
        localLoading = true
        loader.requestLocalItemsByIds(ids) { items ->
            when {
                items.isNotEmpty() -> {
                    this.items = items.toMutableList()
                    listener.onLoaded(this.items, paginationData.total)
                }
                // When nothing comes back locally, the fallback receives the same ids; restore
                // uses this to fetch them remotely.
                onNotLoaded != null -> onNotLoaded(ids)
                else -> listener.onLoaded(this.items, paginationData.total)
            }

            localLoading = false
        }
    }

    private fun loadRemoteItems(ids: List<String>) {
        remoteLoading = true
        loader.requestRemoteItemsByIds(ids) { items ->
            this.items = items.toMutableList()
            listener.onLoaded(this.items, paginationData.total)
            remoteLoading = false
        }
    }

    private fun collectModelIds(): List<String> {
        val items = items
        val ids = ArrayList<String>(items.size)
        for (item in items) {
            ids.add(item.modelId)
        }
        return ids
    }

    interface IPageLoader<T : Any> {
        fun requestRemoteItemsByPage(page: Int, listener: PageResponseListener<in T>)
        fun resetRequestsRemoteItemsByPage()
        fun requestRemoteItemsByIds(ids: List<String>, callback: (List<T>) -> Unit)
        fun requestLocalItemsByIds(ids: List<String>, callback: (List<T>) -> Unit)
    }

    interface PageResponseListener<in T : Any> {
        fun onLoaded(items: List<T>, page: Int, total: Int)
        fun onFailed()
    }

    interface PaginationItemsHolderListener<T : Any> {
        fun onLoading()
        fun onLoaded(items: List<T>, total: Int)
        fun onFailed()
    }

    companion object {
        const val STATUS_IDLE = 0
        const val STATUS_REQUESTED_MORE = 1
        const val STATUS_UPDATE_LOCAL = 2
        const val STATUS_UPDATE_REMOTE = 3
        private const val PAGINATION_DATA = "paginationData"
        private const val PAGINATION_ITEM_IDS = "paginationItemIds"
    }
}
