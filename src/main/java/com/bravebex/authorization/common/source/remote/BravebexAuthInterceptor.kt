/*
 * Adds client metadata headers to each request, plus a bearer Authorization header when a token is
 * stored. The token is read on every request, so a newly saved one takes effect at once.
 */
package com.bravebex.authorization.common.source.remote

import com.bravebex.authorization.common.source.local.ISharedAuthData
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response

internal class BravebexAuthInterceptor(
    private val sharedAuthData: ISharedAuthData,
    private val xClientVersion: String,
    private val xClientPlatform: String,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builderFrom = chain.request().newBuilder()

        sharedAuthData.token?.let { token ->
            builderFrom.addHeader("Authorization", "Bearer ${token.token}")
        }

        builderFrom.addHeader("X-Client-Version", xClientVersion)
        builderFrom.addHeader("X-Client-Platform", xClientPlatform)
        // The default locale's language code is uppercased, so "en" becomes "EN".
        builderFrom.addHeader(
            "X-Client-Language",
            Locale.getDefault().language.toUpperCase(Locale.getDefault())
        )

        return chain.proceed(builderFrom.build())
    }
}
