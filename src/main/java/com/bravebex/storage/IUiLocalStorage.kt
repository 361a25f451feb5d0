/*
 * Storage contract for callers that must not block: reads hand their result to a callback, while
 * writes, removals and collection cleaning return at once with no confirmation.
 */
package com.bravebex.storage

import com.bravebex.infrastructure.storage.IStorageCollection
import com.bravebex.infrastructure.storage.StorageRecordIdentity

interface IUiLocalStorage {
    /**
     * Both limits default to unbounded; implementations override them to report their backend's
     * key limits.
     */
    fun maxCollectionNameLength(): Int = Int.MAX_VALUE
    fun maxIdLength(): Int = Int.MAX_VALUE
    fun <T : Any> getCollection(name: String, callback: (IStorageCollection<out T>) -> Unit)
    fun <T : Any> getByIdentity(identity: StorageRecordIdentity, callback: (T?) -> Unit)
    fun exists(identity: StorageRecordIdentity, callback: (Boolean) -> Unit)
    fun <T: Any> setByIdentity(identity: StorageRecordIdentity, value: T)
    fun removeByIdentity(identity: StorageRecordIdentity)
    fun cleanCollection(name: String)
}
