/*
 * Typed getters read one setting by its key; fetch takes a cache expiration and an optional
 * callback.
 */
package com.bravebex.infrastructure

/**
 * Remote settings by key; fetch calls back once fetched values are active.
 */
interface IRemoteConfigFetcher {
    fun fetch(cacheExpiration: Long, callback: (() -> Any)?)

    fun getRemoteBoolean(value: String): Boolean

    fun getRemoteLong(value: String): Long

    fun getRemoteString(value: String): String
}
