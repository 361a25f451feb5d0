/*
 * Synchronous storage over the Paper key-value library, where each collection name is one Paper
 * book and each record id is a key inside it. Books open under the given directory when one is
 * supplied, otherwise at Paper's default location. Only writes enforce the 250-character limits on
 * names and ids; reads, lookups and removals pass them through unchecked.
 */
package com.bravebex.storage

import com.bravebex.infrastructure.storage.ILocalStorage
import com.bravebex.infrastructure.storage.IStorageCollection
import com.bravebex.infrastructure.storage.StorageRecord
import com.bravebex.infrastructure.storage.StorageRecordIdentity
import io.paperdb.Book
import io.paperdb.Paper

open class PaperLocalStorage(private val dir: String? = null) : ILocalStorage {

    override fun maxCollectionNameLength(): Int = 250

    override fun maxIdLength(): Int = 250

    /**
     * Throws IllegalArgumentException before anything is written; for example, a 251-character id
     * fails and a 250-character id passes.
     */
    private fun checkIdentityLength(identity: StorageRecordIdentity) {
        if (identity.category.length > maxCollectionNameLength())
            throw IllegalArgumentException(
                    "Collection name is too long. Max is ${maxCollectionNameLength()}, " +
                            "but ${identity.category.length} was given")
        if (identity.id.length > maxIdLength())
            throw IllegalArgumentException("Id is too long. Max is ${maxIdLength()}, but ${identity.id.length} was given")
    }

    override fun cleanCollection(name: String) {
        getBook(name).destroy()
    }

    override fun <T : Any> getByIdentity(identity: StorageRecordIdentity): T? {
        // A missing key yields the null default rather than throwing.
        return getBook(identity.category).read(identity.id, null)
    }

    override fun exists(identity: StorageRecordIdentity): Boolean {
        return getBook(identity.category).contains(identity.id)
    }

    override fun <T : Any> setByIdentity(identity: StorageRecordIdentity, value: T) {
        checkIdentityLength(identity)
        getBook(identity.category).write(identity.id, value)
    }

    override fun removeIdentity(identity: StorageRecordIdentity) {
        getBook(identity.category).delete(identity.id)
    }

    override fun <T : Any> getCollection(name: String): IStorageCollection<T> {
        val book = getBook(name)
        // Reads every key eagerly, so the returned collection is a snapshot and costs one read per
        // key.
        val items = book.allKeys.map {
            StorageRecord<T>(StorageRecordIdentity(name, it), book.read(it))
        }
        return PaperStorageCollection(items)
    }

    class PaperStorageCollection<T>(override val getItems: List<StorageRecord<T>>) : IStorageCollection<T>

    /**
     * bookOn is used only when dir is non-null; otherwise the default book of that name is
     * returned.
     */
    protected fun getBook(name: String): Book =
            dir?.let { Paper.bookOn(dir, name) } ?: Paper.book(name)
}
