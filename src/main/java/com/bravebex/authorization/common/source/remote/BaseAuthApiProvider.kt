/*
 * Base for Retrofit service holders: subclasses expose api and build it with buildRetrofit, which
 * uses Gson for JSON and an OkHttp client. Subclasses can extend that client by overriding
 * createOkHttpClientBuilder.
 */
package com.bravebex.authorization.common.source.remote

import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseAuthApiProvider<T> {

    abstract val api: T

    /**
     * Lazy, so the open factory runs only after a subclass has finished constructing and its
     * fields are set.
     */
    private val defaultClientBuilder: OkHttpClient.Builder by lazy {
        createOkHttpClientBuilder()
    }

    protected open fun createOkHttpClientBuilder(): OkHttpClient.Builder {
        return OkHttpClient.Builder().apply {
            readTimeout(30L, TimeUnit.SECONDS)
            connectTimeout(30L, TimeUnit.SECONDS)
            writeTimeout(60L, TimeUnit.SECONDS)

            addInterceptor(ErrorAuthInterceptor())
        }
    }

    open fun buildRetrofit(
        baseUrl: String,
        builder: OkHttpClient.Builder = defaultClientBuilder
    ): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .client(
                builder.build()
            )
            .build()
    }
}
