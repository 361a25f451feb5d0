package com.bravebex.infrastructure.storage

/**
 * Pairs a stored value with the category and id that locate it.
 */
data class StorageRecord<out T>(
    val id: StorageRecordIdentity,
    val value: T
)
