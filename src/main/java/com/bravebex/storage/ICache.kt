/*
 * Local storage contract extended with cache-wide clearing, collection-name listing and an
 * observable stream per record key.
 */
package com.bravebex.storage

import com.bravebex.infrastructure.storage.ILocalStorage
import com.bravebex.infrastructure.storage.StorageRecordIdentity
import io.reactivex.Observable

interface ICache : ILocalStorage {
    fun clearCache()
    fun getAllCollectionsNames(): Set<String>
    fun <T> observe(key: StorageRecordIdentity): Observable<T>
}
