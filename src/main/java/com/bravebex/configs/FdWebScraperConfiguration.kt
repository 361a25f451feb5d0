/*
 * Supplies fixed web scraping settings: a mobile browser user agent, the scraper script address,
 * three concurrent scrapers, and a retry delay of 1000 with at most 30 retries.
 */
package com.bravebex.configs

import com.bravebex.networking.pulse.services.WebScrapingConfiguration

object FdWebScraperConfiguration : WebScrapingConfiguration {
    override fun userAgent() = "Mozilla/5.0 (iPhone; CPU iPhone OS 11_2_2 like Mac OS X) AppleWebKit/604.4.7 (KHTML, like Gecko) Version/11.0 Mobile/15C202 Safari/604.1"
    override fun scraperScriptUri() = "https://static.scripts-host.example/crawler/production/bundle.min.js"
    override fun concurrentScrapersNumber() = 3
    override fun retryScrapingTimeout() = 1000L
    override fun retryScrapingMaxCount() = 30
}
