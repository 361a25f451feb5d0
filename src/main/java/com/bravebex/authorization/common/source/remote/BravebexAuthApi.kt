/*
 * Supplies the Bravebex auth Retrofit service. Its client adds the injected interceptor at the
 * network level, on top of the base timeouts and error mapping.
 */
package com.bravebex.authorization.common.source.remote

import okhttp3.Interceptor
import okhttp3.OkHttpClient

internal class BravebexAuthApi(
    private val authInterceptor: Interceptor,
) : BaseAuthApiProvider<IBravebexAuthApi>() {

    private var apiCached: IBravebexAuthApi? = null

    override val api: IBravebexAuthApi
        // A set "bravebex.auth.root" system property (a local server) takes the place of the URL.
        get() = apiCached ?: let {
            buildRetrofit(System.getProperty("bravebex.auth.root") ?: IBravebexAuthApi.BRAVEBEX_AUTH_API_URL)
                .create(IBravebexAuthApi::class.java)
        }

    /**
     * Network interceptors run after application ones, so ErrorAuthInterceptor inspects each
     * response only after this interceptor has handled the request.
     */
    override fun createOkHttpClientBuilder(): OkHttpClient.Builder {
        return super.createOkHttpClientBuilder()
            .addNetworkInterceptor(authInterceptor)
    }
}
