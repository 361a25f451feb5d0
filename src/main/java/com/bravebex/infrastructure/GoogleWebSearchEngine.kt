/*
 * Builds Google search URLs and recognises URLs by their host.
 */
package com.bravebex.infrastructure

import java.net.URI
import java.net.URLEncoder

class GoogleWebSearchEngine : IWebSearchEngine {
    override fun getSearchUrl(query: String): String {
        return "https://www.google.com/search?q=${URLEncoder.encode(query, "UTF-8")}"
    }

    override fun isSearchUrl(url: String) = try {
        URI(url).host.contains("google")
    } catch (e: Exception) {
        // Reached when the URL cannot be parsed or has no host, since a null host throws here; the
        // test then runs on the whole string.
        url.contains("google")
    }

}
