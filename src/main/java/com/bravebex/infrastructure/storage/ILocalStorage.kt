/*
 * Declares keyed storage of typed values grouped into named collections, with record lookup,
 * writing, removal and existence checks by category and id, plus optional length limits.
 */
package com.bravebex.infrastructure.storage

interface ILocalStorage {
    fun <T : Any> getCollection(name: String): IStorageCollection<T>
    fun cleanCollection(name: String)
    fun <T : Any> getByIdentity(identity: StorageRecordIdentity): T?
    fun <T : Any> setByIdentity(identity: StorageRecordIdentity, value: T)
    fun removeIdentity(identity: StorageRecordIdentity)
    fun exists(identity: StorageRecordIdentity): Boolean
    fun maxCollectionNameLength(): Int = Int.MAX_VALUE
    fun maxIdLength(): Int = Int.MAX_VALUE
}
