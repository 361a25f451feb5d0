/*
 * Settings the web scraper reads; implementations choose the values and their units, the interface
 * fixes only their types.
 */
package com.bravebex.networking.pulse.services

/**
 * Settings of the web scraper: user agent, script location, pool size and retry policy.
 */
interface WebScrapingConfiguration {
    fun userAgent(): String
    fun scraperScriptUri(): String
    fun concurrentScrapersNumber(): Int
    fun retryScrapingTimeout(): Long
    fun retryScrapingMaxCount(): Int
}
