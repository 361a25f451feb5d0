/*
 * Turns JSON text or a JSONObject into an ExternalSource, returning null whenever a required key
 * is missing or the text is malformed. parseFromString parses the text, then delegates to
 * parseFromJson.
 */
package com.bravebex.remote.external

import org.json.JSONException
import org.json.JSONObject

class ExternalSourceParser {

    fun parseFromJson(json: JSONObject): ExternalSource? {
        return try {
            val sourceId = json.getString("id")
            val sourceTitle = json.getString("title")
            // optString does not throw on an absent key, so a missing icon or description still
            // yields a source.
            val sourceIconUrl = json.optString("iconUrl")
            val sourceDescription = json.optString("description")

            val scripts = json.getJSONObject("scripts")
            val listAllFunctionName = scripts.getString("listAll")
            val videoStreamFunctionName = scripts.getString("getVideoStreamUrlById")
            val searchByKeywordFunctionName = scripts.getString("searchByKeyword")

            // The arguments are positional: the search name goes first, then listAll, then the
            // stream function name.
            val source = ExternalSourceExecutionScripts(
                searchByKeywordFunctionName,
                listAllFunctionName,
                videoStreamFunctionName
            )
            ExternalSource(
                sourceId,
                sourceTitle,
                sourceIconUrl,
                sourceDescription,
                source
            )
        } catch (e: JSONException) {
            null
        }
    }

    fun parseFromString(json: String): ExternalSource? {
        return try {
            parseFromJson(JSONObject(json))
        } catch (e: JSONException) {
            null
        }
    }
}
