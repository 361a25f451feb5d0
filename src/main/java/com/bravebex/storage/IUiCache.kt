/*
 * Callback-based storage contract that can also clear and list collections.
 */
package com.bravebex.storage

interface IUiCache : IUiLocalStorage {
    fun clearCache()
    fun getAllCollectionsNames(): Set<String>
}
