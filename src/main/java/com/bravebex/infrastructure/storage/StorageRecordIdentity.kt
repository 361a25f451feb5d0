package com.bravebex.infrastructure.storage

/**
 * Locates a record by the collection it belongs to and its id within that collection.
 */
data class StorageRecordIdentity(
    val category: String,
    val id: String
)
