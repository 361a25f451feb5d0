/*
 * Paper-backed storage that remembers every collection it has written to, so that the whole cache
 * can be wiped, and that broadcasts each write to observers. Collection names live in a meta
 * record that is reloaded at construction. Every change to that name set happens while holding the
 * set's lock and is persisted straight away. A write goes to disk first, then updates the name
 * set, and is then pushed to a PublishSubject that observe() filters by key.
 */
package com.bravebex.storage

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.storage.StorageRecordIdentity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class PaperCache(cacheDir: String) : PaperLocalStorage(cacheDir), ICache {
    companion object {
        val TAG: String = PaperCache::class.java.simpleName
    }

    // Meta record holding the names of all collections written through this cache
    private val collectionsIdentity = StorageRecordIdentity("__cache_meta", "__collections")
    private val updates = PublishSubject.create<Pair<StorageRecordIdentity, Any>>().toSerialized()
    /**
     * Loaded once at construction; if no meta record exists yet, the set starts empty.
     */
    private val collectionNames = getByIdentity<HashSet<String>>(collectionsIdentity) ?: HashSet()

    override fun cleanCollection(name: String) {
        synchronized(collectionNames) {
            if (collectionNames.remove(name)) {
                setByIdentity(collectionsIdentity, collectionNames)
            }
        }
        super.cleanCollection(name)
    }

    override fun clearCache() {
        // Destroys each listed book through the parent, bypassing this class's per-name
        // bookkeeping; the set is then reset and saved once.
        getAllCollectionsNames().forEach {
            super.cleanCollection(it)
        }
        synchronized(collectionNames) {
            collectionNames.clear()
            setByIdentity(collectionsIdentity, collectionNames)
        }
        FdLog.d("TAG", "============ cache cleared ============")
    }

    override fun getAllCollectionsNames(): Set<String> {
        return synchronized(collectionNames) { collectionNames.toSet() }
    }

    override fun <T> observe(key: StorageRecordIdentity): Observable<T> {
        @Suppress("UNCHECKED_CAST")
        return updates.filter {
            it.first == key
        }.map {
            // T is erased, so this cast is unchecked; a type mismatch fails only where a
            // subscriber uses the value, and only writes made after subscribing are seen.
            it.second as T
        }
    }

    override fun <T : Any> setByIdentity(identity: StorageRecordIdentity, value: T) {
        super.setByIdentity(identity, value)
        synchronized(collectionNames) {
            if (collectionNames.add(identity.category)) {
                // This re-enters the method on the same monitor, which JVM locks allow. On the
                // first such call "__cache_meta" itself is added and saved again, and observers of
                // the meta key receive the set.
                setByIdentity(collectionsIdentity, collectionNames)
            }
        }
        updates.onNext(Pair(identity, value))
    }
}
