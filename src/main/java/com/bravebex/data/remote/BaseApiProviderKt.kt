/*
 * Builds a Retrofit for the URL and creates a T implementation.
 */
@file:JvmName("BaseApiProviderKt")

package com.bravebex.data.remote

inline fun <reified T> BaseApiProvider<T>.buildApi(url: String) =
    buildRetrofit(url).create(T::class.java)
