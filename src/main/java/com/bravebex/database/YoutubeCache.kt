/*
 * Holds only the latest search result; each save replaces it, and get returns it only for an
 * identical key.
 */
package com.bravebex.database

import com.bravebex.remote.services.data.RemoteVideoItemDescription

class YoutubeCache {
	private var cachedResult: Pair<String, List<RemoteVideoItemDescription>>? = null

	/**
	 * Concatenates without separators; e.g. query "cats", count 10, type 2, safe search true gives
	 * "cats102true".
	 */
	private fun buildCacheKey(query: String, count: Int, type: Int, isSafeSearch: Boolean): String =
			query + count + type + isSafeSearch


	fun save(query: String, count: Int, type: Int, isSafeSearch: Boolean, list: List<RemoteVideoItemDescription>) {
		val cacheKey = buildCacheKey(query, count, type, isSafeSearch)
		cachedResult = cacheKey to list
	}

	fun get(query: String, count: Int, type: Int, isSafeSearch: Boolean): List<RemoteVideoItemDescription>? {
		return if (cachedResult?.first == buildCacheKey(query, count, type, isSafeSearch)) {
			cachedResult?.second
		} else {
			null
		}
	}

	fun dispose() {
		cachedResult = null
	}
}
