/*
 * Finds RSS and Atom feeds for a web page and turns feed XML into source models, and feed items
 * into resource models. Discovery fetches the page and first tries to parse the page itself as a
 * feed. If that fails, it collects candidate links from the HTML and fetches each candidate to
 * keep the ones that parse. When a feed lacks a title or description, `parseRssChannel` and
 * `parseAtomFeed` fetch the site page to fill it in. Every request goes through the injected
 * fetcher with the same User-Agent header.
 */
package com.bravebex.networking.pulse.components.rss

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.network.FetchRequest
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.networking.data.IllegalResourceUidFormatException
import com.bravebex.networking.pulse.components.url.UrlUtil
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.models.sources.TextSourceModel
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.parser.Parser
import java.net.MalformedURLException
import java.net.URL

class RssUtils(private val fetcher: IFetcher) {
    private val xmlEscaper: (String) -> String = ::xmlEscape

    @Throws(MalformedURLException::class)
    private fun parseAtomFeed(element: Element, feedUrl: String, title: String?): TextSourceModel {
        var url = element.select("link").attr("href")
        // The "//" case must be checked before "/", because every protocol-relative href also
        // starts with "/". A blank href falls back to the feed URL itself.
        url = when {
            url.isBlank() -> feedUrl
            url.startsWith("//") -> getProtocolHref(feedUrl, url)
            url.startsWith("/") -> getHostHref(feedUrl, url)
            else -> url
        }
        // The title falls back in order: the feed's own title, then the caller's title, then the
        // site page's <title> (one extra fetch), then the URL.
        var feedTitle = element.select("title").first()?.text()
            ?.takeIf { it.isNotBlank() }
            ?: title?.takeIf { it.isNotBlank() }

        if (feedTitle == null) {
            feedTitle = getTitleFromUrl(url)?.takeIf { it.isNotBlank() } ?: url
        }

        // A subtitle element that is present but empty is kept as "" and triggers no fetch. Only a
        // missing element leads to the og:description lookup.
        val description = element.select("subtitle").first()?.text()
            ?: getDescriptionFromUrl(url)
            ?: ""
        // If the URL is malformed, `getHostHref` returns "/favicon.ico" unchanged.
        val image = element.select("icon").first()?.text() ?: getHostHref(url, "/favicon.ico")
        val model = TextSourceModel("", feedTitle ?: url)
        model.url = url
        model.image = image
        model.rssUrl = feedUrl
        model.description = description
        return model
    }

    @Throws(MalformedURLException::class)
    private fun parseRssChannel(element: Element, feedUrl: String, title: String?): TextSourceModel {
        // RSS carries the site link as element text rather than an href attribute. Only the first
        // link element is read.
        val url = element.select("link").first()?.text()
            ?.takeIf { it.isNotBlank() }
            ?.let {
                when {
                    it.startsWith("//") -> getProtocolHref(feedUrl, it)
                    it.startsWith("/") -> getHostHref(feedUrl, it)
                    else -> it
                }
            }
            ?: feedUrl
        var feedTitle = element.select("title").first()?.text()
            ?.takeIf { it.isNotBlank() }
            ?: title?.takeIf { it.isNotBlank() }
        if (feedTitle == null) {
            feedTitle = getTitleFromUrl(url)?.takeIf { it.isNotBlank() } ?: url
        }
        val description = element.select("description").first()?.text()
            ?: getDescriptionFromUrl(url)
            ?: ""
        // The channel image is read from <image><url>; without one, the host's favicon path is
        // used.
        val image = element.select("image").select("url").first()?.text() ?: getHostHref(url, "/favicon.ico")
        val model = TextSourceModel("", feedTitle)
        model.url = url
        model.image = image
        model.rssUrl = feedUrl
        model.description = description
        return model
    }

    /**
     * Every img is removed from the returned HTML, including those with an empty src, but only
     * non-empty src values are collected. Example: "a<img src='x.png'>b" yields the body HTML of
     * "ab" and the list ["x.png"].
     */
    fun cutImagesFromDescription(text: String): Pair<String, List<String>> {
        val images = mutableListOf<String>()
        val doc = Jsoup.parse(xmlEscaper(text))
        doc.select("img").asSequence().forEach { img ->
            val srcStr = img.attr("src")
            if (srcStr.isNotEmpty()) {
                images.add(srcStr)
            }
            img.remove()
        }
        val withNoImagesDescription = doc.body().html()
        // Images whose src contains feeds.feedburner.com (case-insensitive) are left out of the
        // list. They are still removed from the text.
        val withoutFeedburnerImages = images.filter { image ->
            !image.contains("feeds.feedburner.com", ignoreCase = true)
        }
        return Pair(withNoImagesDescription, withoutFeedburnerImages)
    }

    /**
     * Fetches each candidate one after another and keeps the output in input order. Links with a
     * non-2xx status, no final URL, or XML that matches neither channel nor feed are dropped. An
     * exception thrown by the fetch is not caught here.
     */
    fun filterInvalidRssLinks(links: List<RssLinkWithTitle>): List<TextSourceModel> {
        return links
            .map { link ->
                val url = link.href
                val response = fetcher.fetch(FetchRequest("GET", url, null, defaultHeaders()))
                if (isSuccessStatus(response.responseStatus)) {
                    // The final URL, after any redirects, becomes the feed's rssUrl, so relative
                    // links resolve against it.
                    val resultUrl = response.responseFilnalUrl ?: return@map null
                    val xml = response.responseText
                    val title = link.title
                    parseRssByUrl(resultUrl, xml, title)
                } else {
                    null
                }
            }
            .filterNotNull()
    }

    /**
     * Any exception during either stage is logged and yields an empty list.
     */
    fun findAllRssFromHtml(initialUrl: String): List<TextSourceModel> {
        return try {
            val desktopPageUrl = getDesktopVersionUrl(initialUrl)
            val response = fetcher.fetch(FetchRequest("GET", desktopPageUrl, null, defaultHeaders()))
            if (isSuccessStatus(response.responseStatus)) {
                val resultUrl = response.responseFilnalUrl
                if (resultUrl != null) {
                    val model = parseRssByUrl(resultUrl, response.responseText)
                    if (model != null) {
                        return listOf(model)
                    }
                }
            }
            // Reached when the page is not itself a feed. The body and final URL are scanned even
            // if the status was not 2xx.
            val headUrl = response.responseFilnalUrl ?: return emptyList()
            val headHtml = response.responseText
            getAllRssFromHtml(headUrl, headHtml)
        } catch (ex: Exception) {
            FdLog.e(logTag, ex)
            emptyList()
        }
    }

    @Throws(MalformedURLException::class)
    fun getAllRssFromHtml(url: String, html: String): List<TextSourceModel> {
        return getAllRssLinksFromHtml(url, html).let { rssLinks ->
            filterInvalidRssLinks(rssLinks)
        }
    }

    @Throws(MalformedURLException::class)
    fun getAllRssLinksFromHtml(pageUrl: String, html: String): List<RssLinkWithTitle> {
        // `RssLinkWithTitle` compares by href only, and `HashSet.add` keeps the first entry. So a
        // <link> tag's title wins over an anchor with the same href. The returned order is the
        // set's iteration order.
        val links = HashSet<RssLinkWithTitle>()
        val doc = Jsoup.parse(html)
        val primaryLinks = doc.select("link[type=application/rss+xml]").map {
            val title = it.attr("title")
            val href = when {
                it.attr("href").startsWith("//") -> getProtocolHref(pageUrl, it.attr("href"))
                it.attr("href").startsWith("/") -> getHostHref(pageUrl, it.attr("href"))
                else -> it.attr("href")
            }
            val link = RssLinkWithTitle(
                title,
                href
            )
            link
        }
        links.addAll(primaryLinks)
        // Also treats as candidates any anchors whose href contains "rss". Each one is later
        // verified by fetching it in `filterInvalidRssLinks`.
        val secondaryLinks = doc.select("a[href*=rss]").map {
            RssLinkWithTitle(
                it.attr("title"),
                when {
                    it.attr("href").startsWith("//") -> getProtocolHref(
                        pageUrl,
                        it.attr("href")
                    )
                    it.attr("href").startsWith("/") -> getHostHref(pageUrl, it.attr("href"))
                    else -> it.attr("href")
                }
            )
        }
        links.addAll(secondaryLinks)
        return links.toList()
    }

    /**
     * Returns null for a non-2xx response. When the meta tag is absent, `attr` gives "", so the
     * result is "" rather than null.
     */
    fun getDescriptionFromUrl(url: String): String? {
        return fetcher.fetch(FetchRequest("GET", url, null, defaultHeaders()))
            .takeIf {
                isSuccessStatus(it.responseStatus)
            }
            ?.responseText
            ?.let { xml ->
                try {
                    Jsoup.parse(xml).head().select("meta[property=og:description]")
                        .attr("content").toString()
                } catch (ex: Exception) {
                    FdLog.e(logTag, ex)
                    null
                }
            }
    }

    @Throws(MalformedURLException::class)
    fun getDesktopVersionUrl(initialUrl: String): String {
        val url = URL(initialUrl)
        return "${url.protocol}://${url.host.removePrefix("m.").removePrefix("mobile.")}${url.path ?: ""}${if(url.query.isNullOrEmpty()) "" else "?${url.query}"}"
    }

    fun getHostHref(initialUrl: String, path: String): String {
        return try {
            val url = URL(initialUrl)
            "${url.protocol}://${url.host}$path"
        } catch (e: MalformedURLException) {
            path
        }
    }

    /**
     * Priority is the widest thumbnail, then the first description image, then image media
     * content, then an image enclosure, else "". The description images are computed even when a
     * thumbnail wins.
     */
    fun getIconFromRssItem(item: RSSItem): String {
        val description = item.description
        val descrImages = cutImagesFromDescription(description ?: "").second
        val thumbnails = item.thumbnails
        if (thumbnails?.isNotEmpty() == true) {
            return getMaxThumbnailUrl(thumbnails)
        }
        val mediaContent = item.mediaContent
        val enclosure = item.enclosure
        return when {
            descrImages.isNotEmpty() -> descrImages.first()
            (mediaContent != null && (mediaContent.medium.contains("image") || mediaContent.mimeType.contains("image"))) -> mediaContent.url.toString()
            enclosure != null -> {
                val mimeType = enclosure.mimeType
                if (mimeType.contains("image")) {
                    enclosure.url?.toString() ?: ""
                } else ""
            }
            else -> ""
        }
    }

    /**
     * Strict "<" means that among equal widths the earliest thumbnail is kept. A winner without a
     * URL yields "".
     */
    fun getMaxThumbnailUrl(thumbnails: List<MediaThumbnail>): String {
        val iterator = thumbnails.iterator()
        if (!iterator.hasNext()) return ""

        var thumbnail = iterator.next()
        if (iterator.hasNext()) {
            var maxWidth = thumbnail.width
            do {
                val next = iterator.next()
                val width = next.width
                if (maxWidth < width) {
                    thumbnail = next
                    maxWidth = width
                }
            } while (iterator.hasNext())
        }
        return thumbnail.url?.toString() ?: ""
    }

    @Throws(MalformedURLException::class)
    fun getProtocolHref(initialUrl: String, host: String): String {
        val url = URL(initialUrl)
        return "${url.protocol}:$host"
    }

    /**
     * A page without a head title makes `!!` throw. That exception, like any fetch failure, is
     * swallowed, and the method returns null.
     */
    fun getTitleFromUrl(url: String): String? {
        try {
            val response = fetcher.fetch(FetchRequest("GET", url, null, defaultHeaders()))
            if (isSuccessStatus(response.responseStatus)) {
                return Jsoup.parse(response.responseText).head().select("title")
                    .first()!!.text()
            }
        } catch (ex: Exception) {
            // the page title is optional
        }

        return null
    }

    @Throws(IllegalResourceUidFormatException::class, RSSReaderException::class)
    fun loadRss(rssUrl: String): List<ResourceModel> {
        val rss = RSSReader().load(rssUrl, fetcher)
        val title = rss.title
        val provider = TextSourceModel("", title).also {
            it.url = rss.link?.toString() ?: ""
            it.image = rss.icon ?: ""
            it.rssUrl = rssUrl
            it.description = rss.description ?: ""
        }
        return rss.items.map { item ->
            val description = item.description?.takeIf { it.isNotBlank() } ?: item.content
            // Writing the fallback back into the item matters because `getIconFromRssItem` and the
            // description below both read item.description.
            item.description = description
            // An item without a link is told apart by its feed and its title or description.
            val link = item.link?.toString() ?: "$rssUrl ${item.title ?: description}"
            val id = UrlUtil.generateResourceIdByLink(link)
            val model = ResourceModel(id, item.title ?: "", 1).also {
                it.url = item.link?.toString() ?: ""
                it.icon = getIconFromRssItem(item)
                it.provider = provider
                // Only the image-free HTML is kept here; the extracted images feed the icon choice
                // instead.
                it.description = cutImagesFromDescription(item.description ?: "").first
                it.creationDate = item.pubDate?.time ?: 0
                it.contentAuthor = item.author ?: ""
                it.metaTags = listOf("text")
                it.categories.addAll(item.categories.filterNotNull())
            }

            model
        }
    }

    /**
     * Uses the XML parser and prefers an RSS channel over an Atom feed element. Any exception,
     * including one from the nested title or description fetches, is logged and yields null.
     */
    fun parseRssByUrl(url: String, xml: String, title: String? = null): TextSourceModel? {
        var result: TextSourceModel? = null
        try {
            val doc = Jsoup.parse(xml, "", Parser.xmlParser())
            result = doc.select("channel").first()?.let {
                parseRssChannel(it, url, title)
            }

            if (result == null) {
                //Атомы
                result = doc.select("feed").first()?.let {
                    parseAtomFeed(it, url, title)
                }
            }
        } catch (ex: Exception) {
            FdLog.e(logTag, ex)
        }
        return result
    }

    /**
     * Equality and hash use only href, so the title plays no part in deduplication.
     */
    data class RssLinkWithTitle(val title: String, val href: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as RssLinkWithTitle
            if (href != other.href) return false

            return true
        }

        override fun hashCode(): Int {
            return href.hashCode()
        }
    }

    companion object {
        /**
         * Sent as the User-Agent header on every request this class builds.
         */
        private var userAgent =
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_5) AppleWebKit/603.2.4 (KHTML, like Gecko) Version/10.1.1 Safari/603.2.4"

        private val logTag = RssUtils::class.java.simpleName

        private fun defaultHeaders(): Map<String, String> {
            return hashMapOf(
                Pair("User-Agent", userAgent)
            )
        }

        /**
         * Only 2xx counts as success, so an unfollowed 3xx response is treated as a failure.
         */
        private fun isSuccessStatus(status: Int): Boolean = status in 200..299
    }
}
