/*
 * IFetcher that hands each request to Tools.fetchData and wraps the result in a FetchResponse.
 */
package com.bravebex.networking.services

import android.os.Bundle
import com.bravebex.infrastructure.network.FetchRequest
import com.bravebex.infrastructure.network.FetchResponse
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.networking.services.network.Tools
import java.io.IOException

class NoCertificateCheckFetcher : IFetcher {
    /**
     * Null headers give an empty Bundle, and entries with null values are dropped.
     */
    private fun headersToBundle(headers: Map<String, String>?): Bundle {
        if (headers == null) {
            return Bundle()
        }
        val bundle = Bundle()
        for (key in headers.keys) {
            val value = headers[key]
            if (value != null) {
                bundle.putString(key, value)
            }
        }
        return bundle
    }

    override fun fetch(request: FetchRequest): FetchResponse {
        // A null result from Tools.fetchData becomes an IOException, so callers see failure as an
        // exception and never get a null response.
        val netAnswer = Tools.fetchData(request.url, request.body, headersToBundle(request.headers), request.verb)
                ?: throw  IOException("Unknown network error occurs when downloading content")

        // Missing body data becomes an empty string.
        return FetchResponse(request, netAnswer.data ?: "", netAnswer.code, netAnswer.header, netAnswer.url)
    }

    companion object {
        /**
         * Shared instance; the private setter stops code outside this class from replacing it.
         */
        var instance = NoCertificateCheckFetcher()
            private set
    }
}
