/*
 * Maps source JSON to a SourceModel subclass chosen by the "type" string and, for "bravebex", by
 * the id. Every source first gets the shared fields through parseCommonFields and then its
 * type-specific data: crawling details for "crawler", an RSS URL for "rss" and a parsed route
 * request for "bravebex".
 */
package com.bravebex.networking.services.parsers

import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import com.bravebex.networking.services.models.sources.FeedSourceModel
import com.bravebex.networking.services.models.sources.BravebexSourceModel
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.models.sources.TextSourceModel
import com.bravebex.networking.services.models.sources.UnspecifiedSourceModel
import org.json.JSONArray
import org.json.JSONObject

object SourceModelParser {
    /**
     * Nothing is caught here, unlike the resource list parser. A non-object entry or a source
     * missing a required key throws and aborts the whole list.
     */
    fun parseSources(sourcesJson: JSONArray): ArrayList<SourceModel> =
        (0 until sourcesJson.length()).map { jsonIndex ->
            val sourceJson = sourcesJson.getJSONObject(jsonIndex)
            parseSource(sourceJson)
        }.toCollection(ArrayList())

    fun parseSource(sourceJson: JSONObject): SourceModel {
        val type = sourceJson.optString("type")
        // "_id" is required for every type, and a missing one throws JSONException.
        val id = sourceJson.getString("_id")
        val title = sourceJson.optString("title")
        // "rss" produces a TextSourceModel. Any other or missing type falls back to
        // UnspecifiedSourceModel, which gets only the common fields.
        return when (type) {
            "crawler" -> CrawlerSourceModel(id, title).apply {
                parseCommonFields(sourceJson)
                val crawling = sourceJson.getJSONObject("crawling")
                parseCrawlingData(crawling)
            }
            "rss" -> TextSourceModel(id, title).apply {
                parseCommonFields(sourceJson)
                rssUrl = sourceJson.optString("rssUrl", "")
            }
            "bravebex" -> {
                // Within type "bravebex", only the id "feed" selects FeedSourceModel. Both
                // branches require a "route" object.
                if (id == "feed") {
                    FeedSourceModel(id, title).apply {
                        parseCommonFields(sourceJson)
                        val route = sourceJson.getJSONObject("route")
                        contentRequest = parseRequest(route)
                    }
                } else {
                    BravebexSourceModel(
                        id,
                        title
                    ).apply {
                        parseCommonFields(sourceJson)
                        val route = sourceJson.getJSONObject("route")
                        contentRequest = parseRequest(route)
                    }
                }
            }
            else -> UnspecifiedSourceModel(id, title).apply {
                parseCommonFields(sourceJson)
            }
        }
    }

    /**
     * "endpoint" is required and throws when absent. "query" is optional, and without it
     * parseQueryParams is not called.
     */
    private fun parseRequest(json: JSONObject): BravebexSourceModel.BravebexRequest {
        val endpoint = json.getString("endpoint")
        return BravebexSourceModel.BravebexRequest(endpoint).apply {
            val query = json.optJSONObject("query")
            if (query != null) {
                parseQueryParams(query)
            }
        }
    }
}
