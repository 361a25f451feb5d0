/*
 * Header lookup by name, for code that reads response metadata.
 */
package com.bravebex.infrastructure.network

/**
 * A response whose headers can be read by name; null when absent.
 */
interface IHeaderProvider {
    fun getHeaderValue(key: String): String?
}
