package com.bravebex.networking.pulse.services.data

/**
 * Data class for crawler cache data.
 */
data class CrawlerCacheData(val posts: List<CrawlerResourceModel>)
