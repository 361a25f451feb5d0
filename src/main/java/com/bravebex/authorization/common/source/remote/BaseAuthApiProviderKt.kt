/*
 * Builds a Retrofit service of type T from a base URL.
 */
@file:JvmName("BaseAuthApiProviderKt")

package com.bravebex.authorization.common.source.remote

inline fun <reified T : Any> BaseAuthApiProvider<T>.buildApi(url: String) : T {
    return buildRetrofit(url).create(T::class.java)
}
