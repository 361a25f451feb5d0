/*
 * Network port: the caller hands over a FetchRequest and gets its FetchResponse as the return
 * value.
 */
package com.bravebex.infrastructure.network

import java.io.IOException

/**
 * Runs one HTTP request and returns its answer; network failures surface as IOException.
 */
interface IFetcher {
    @Throws(IOException::class)
    fun fetch(request: FetchRequest): FetchResponse
}
