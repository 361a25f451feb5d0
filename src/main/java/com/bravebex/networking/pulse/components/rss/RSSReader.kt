/*
 * Fetches an RSS document through an IFetcher and maps it into RSSFeed and RSSItem values. A fetch
 * that throws or answers outside 200..299 becomes an RSSReaderException, and so does a body with
 * no channel element. The body is parsed with Jsoup's XML parser. Most fields come from direct
 * children only, through childText. Items, the channel image url and media thumbnails are searched
 * at any depth below their parent.
 */
package com.bravebex.networking.pulse.components.rss

import android.net.Uri
import com.bravebex.infrastructure.network.FetchRequest
import com.bravebex.infrastructure.network.IFetcher
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.parser.Parser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * status is 0 when the fetch itself threw; otherwise it is the HTTP status of the answer.
 */
class RSSReaderException(val status: Int, message: String) : Exception(message)

class MediaThumbnail(val url: Uri?, val width: Int)

class MediaEnclosure(val url: Uri?, val mimeType: String)

class RSSItem(
    val title: String?,
    val link: Uri?,
    var description: String?,
    val content: String?,
    val author: String?,
    val pubDate: Date?,
    val categories: List<String?>,
    val thumbnails: List<MediaThumbnail>?,
    val mediaContent: MediaContent?,
    val enclosure: MediaEnclosure?
)

/**
 * title is "" when the channel has no direct title child; every other field may be null.
 */
class RSSFeed(val title: String, val link: Uri?, val icon: String?, val description: String?, val items: List<RSSItem>)

/**
 * Escapes bare '&' (those not starting an entity) so that HTML kept in feed texts parses as XML;
 * tags are kept.
 */
fun xmlEscape(text: String): String = text.replace(Regex("&(?!#?[a-zA-Z0-9]+;)"), "&amp;")

/**
 * Loads an RSS 2.0 channel (with media: and content: extensions) through the given fetcher.
 */
class RSSReader {
    @Throws(RSSReaderException::class)
    fun load(url: String, fetcher: IFetcher): RSSFeed {
        val response = try {
            fetcher.fetch(FetchRequest("GET", url))
        } catch (e: Exception) {
            // No HTTP status exists here, so 0 marks a transport failure; a null exception message
            // becomes "fetch failed".
            throw RSSReaderException(0, e.message ?: "fetch failed")
        }
        if (response.responseStatus !in 200..299) {
            throw RSSReaderException(response.responseStatus, "HTTP ${response.responseStatus} for $url")
        }
        // The page URL is the parse base. Only the first channel is read, and an answer without
        // one is an error even with a 2xx status.
        val channel = Jsoup.parse(response.responseText, url, Parser.xmlParser()).selectFirst("channel")
            ?: throw RSSReaderException(response.responseStatus, "No RSS channel at $url")
        return RSSFeed(
            childText(channel, "title") ?: "",
            childText(channel, "link")?.let { Uri.parse(it) },
            channel.selectFirst("image > url")?.text(),
            childText(channel, "description"),
            channel.select("item").map { parseItem(it) }
        )
    }

    /**
     * Reads only direct children, so a channel title is never taken from an item's title. Tag
     * names are compared as written, prefix included, e.g. "content:encoded"; only the first match
     * counts.
     */
    private fun childText(e: Element, tag: String): String? =
        e.children().firstOrNull { it.tagName() == tag }?.text()

    private fun parseItem(item: Element): RSSItem {
        val media = item.children().firstOrNull { it.tagName() == "media:content" }
        val enclosure = item.children().firstOrNull { it.tagName() == "enclosure" }
        return RSSItem(
            childText(item, "title"),
            childText(item, "link")?.let { Uri.parse(it) },
            childText(item, "description"),
            childText(item, "content:encoded"),
            childText(item, "author") ?: childText(item, "dc:creator"),
            childText(item, "pubDate")?.let { parseDate(it) },
            item.children().toList().filter { it.tagName() == "category" }.map { it.text() },
            item.getElementsByTag("media:thumbnail").map {
                // A missing url attribute gives a null Uri; a missing or non-numeric width gives
                // 0.
                MediaThumbnail(it.attr("url").takeIf { u -> u.isNotEmpty() }?.let { u -> Uri.parse(u) }, it.attr("width").toIntOrNull() ?: 0)
            },
            media?.let { MediaContent(Uri.parse(it.attr("url")), it.attr("type"), it.attr("medium")) },
            enclosure?.let { MediaEnclosure(it.attr("url").takeIf { u -> u.isNotEmpty() }?.let { u -> Uri.parse(u) }, it.attr("type")) }
        )
    }

    /**
     * Locale.US lets English day and month names parse whatever the device locale is. Text that
     * does not match the pattern yields a null date instead of failing the whole feed.
     */
    private fun parseDate(text: String): Date? = try {
        SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(text.trim())
    } catch (e: Exception) {
        null
    }
}
