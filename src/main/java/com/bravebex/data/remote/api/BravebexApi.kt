package com.bravebex.data.remote.api

import com.bravebex.data.remote.BaseApiProvider
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class BravebexApi(
    private val interceptor: Interceptor,
    private val errorInterceptor: Interceptor
) : BaseApiProvider<IBravebexApi>() {
    private var apiCached: IBravebexApi? = null

    /**
     * Built on the first call and cached, so every later call reuses the same Retrofit service.
     */
    // A set "bravebex.service.root" system property (a local server) takes the place of the URL.
    override fun getApi() = apiCached ?: (System.getProperty("bravebex.service.root") ?: IBravebexApi.BRAVEBEX_API_URL).let {
        buildRetrofit(it).create(IBravebexApi::class.java).also {
            apiCached = it
        }
    }

    /**
     * The error interceptor runs once per call, while the network interceptor runs for each actual
     * network request.
     */
    override fun createOkHttpClientBuilder(): OkHttpClient.Builder =
        super.createOkHttpClientBuilder()
            .addInterceptor(errorInterceptor)
            .addNetworkInterceptor(interceptor)
}
