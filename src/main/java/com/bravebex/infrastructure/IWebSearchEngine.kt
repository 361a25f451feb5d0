/*
 * Contract for building a search URL from a query and recognising such URLs.
 */
package com.bravebex.infrastructure

interface IWebSearchEngine {
    fun getSearchUrl(query: String): String
    fun isSearchUrl(url: String): Boolean
}
