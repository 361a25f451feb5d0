/*
 * Exposes one collection's records as a Kotlin read-only List.
 */
package com.bravebex.infrastructure.storage

/**
 * The records of one named collection of an ILocalStorage.
 */
interface IStorageCollection<T> {
    val getItems: List<StorageRecord<T>>
}
