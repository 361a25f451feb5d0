/*
 * Stores and reads ExternalSource records in local storage under one fixed category, keyed by each
 * source's id. setSource builds its identity from source.id, so getById with that same id
 * addresses the same record.
 */
package com.bravebex.remote.external

import com.bravebex.infrastructure.storage.ILocalStorage
import com.bravebex.infrastructure.storage.StorageRecordIdentity

class ExternalSourcesRepository(
    private val localStorage: ILocalStorage
) {

    fun getAll(): List<ExternalSource> {
        // Each value is cast back to ExternalSource, so the category must hold only that type.
        return localStorage.getCollection<ExternalSource>(externalSourcesCategoryName).getItems
            .map { it.value as ExternalSource }
    }

    fun getById(id: String): ExternalSource? {
        return localStorage.getByIdentity<ExternalSource>(
            StorageRecordIdentity(
                externalSourcesCategoryName,
                id
            )
        ) as ExternalSource?
    }

    fun setSource(source: ExternalSource) {
        localStorage.setByIdentity(
            StorageRecordIdentity(
                externalSourcesCategoryName,
                source.id
            ),
            source
        )
    }

    companion object {
        val externalSourcesCategoryName: String = "ExternalSources"
    }
}
