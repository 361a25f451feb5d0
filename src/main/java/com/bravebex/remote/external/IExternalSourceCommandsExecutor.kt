/*
 * Three operations against one external source: list a page, search a page by query text, and
 * resolve one item id into its stream data.
 */
package com.bravebex.remote.external

/**
 * Runs an external source's scripts; failures are raised as ExternalSourceHandlingException.
 */
interface IExternalSourceCommandsExecutor {
    fun listAll(source: ExternalSource, pager: PagerData): List<ExternalVideoDescriptionItem>
    fun searchByQuery(source: ExternalSource, query: String, pager: PagerData): List<ExternalVideoDescriptionItem>
    fun getVideoStreamsUrlById(source: ExternalSource, id: String): ExternalVideoData
}
