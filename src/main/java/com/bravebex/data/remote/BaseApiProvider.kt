/*
 * Base for Retrofit API holders: subclasses implement getApi and build their Retrofit through
 * buildRetrofit, which uses Gson conversion and a client with 30-second read and connect timeouts
 * and a 60-second write timeout.
 */
package com.bravebex.data.remote

import com.google.gson.Gson

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseApiProvider<T> {
    /**
     * The default builder is created once, on first use; each buildRetrofit call builds a fresh
     * client from it.
     */
    private val defaultClientBuilder by lazy { createOkHttpClientBuilder() }

    abstract fun getApi(): T

    /**
     * Subclasses can override this to change the timeouts or add interceptors.
     */
    protected open fun createOkHttpClientBuilder(): OkHttpClient.Builder {
        return OkHttpClient.Builder().apply {
            readTimeout(30L, TimeUnit.SECONDS)
            connectTimeout(30L, TimeUnit.SECONDS)
            writeTimeout(60L, TimeUnit.SECONDS)
        }
    }

    open fun buildRetrofit(baseUrl: String, builder: OkHttpClient.Builder = defaultClientBuilder): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .client(builder.build())
            .build()
}
