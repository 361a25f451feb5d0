/*
 * Extension helpers that fill source models and their requests from JSON for SourceModelParser.
 * Query parameters are split into plain string values and composite values, which are built from
 * arrays of field/value objects.
 */
package com.bravebex.networking.services.parsers

import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import com.bravebex.networking.services.models.sources.BravebexSourceModel
import com.bravebex.networking.services.models.sources.SourceModel
import org.json.JSONArray
import org.json.JSONObject

internal fun SourceModel.parseCommonFields(json: JSONObject) {
    image = json.optString("iconUrl", "")
    url = json.optString("url", "")
    description = json.optString("description", "")
    notSafe = json.optBoolean("notSafe", false)
}

internal fun CrawlerSourceModel.parseCrawlingData(json: JSONObject) {
    crawlingUrl = json.getString("url")
    // The schema array is stored as its JSON text, not as parsed objects.
    crawlingSchema = json.getJSONArray("schema").toString()
    requiresAuth = json.optBoolean("requiresAuth")
}

internal fun BravebexSourceModel.BravebexRequest.parseQueryParams(json: JSONObject) {
    // A key whose value is an array goes to parseCompositeParam. Any other value is stored as a
    // string unless optString returns null.
    json.keys().forEach { key ->
        val compositeParam: JSONArray? = json.optJSONArray(key)
        if (compositeParam != null) {
            parseCompositeParam(key, compositeParam)
        } else {
            val value = json.optString(key, null)
            if (value != null) {
                plainQueryParams[key] = value
            }
        }
    }
}

/**
 * With key "where" and the array [{"field":"lang","value":"en"}],
 * compositeQueryParams["where"]["lang"] is set to "en". Entries that are not objects or have no
 * "field" are skipped, and a repeated field keeps the last value.
 */
private fun BravebexSourceModel.BravebexRequest.parseCompositeParam(key: String, array: JSONArray) {
    (0 until array.length()).forEach { compositeJsonIndex ->
        val whereJson = array.optJSONObject(compositeJsonIndex)
        if (whereJson != null) {
            val field = whereJson.optString("field", null)
            if (field != null) {
                compositeQueryParams.getOrPut(key) { hashMapOf() }[field] = whereJson.optString("value")
            }
        }
    }
}
