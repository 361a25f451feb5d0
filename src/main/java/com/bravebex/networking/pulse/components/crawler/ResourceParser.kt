/*
 * Turns scraped JSON objects into crawler resource models. Title and description are HTML-encoded,
 * URL fields come from a nested object, and a resource without a usable first URL is rejected.
 * parseScrapedResources runs this for each array item, logs any item that fails, and drops it, so
 * one bad entry does not stop the batch.
 */
package com.bravebex.networking.pulse.components.crawler

import android.text.TextUtils
import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.pulse.services.data.CrawlerResourceModel
import com.bravebex.networking.pulse.services.data.CrawlerUrlModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ResourceParser {

    const val TAG = "ResourceParser"

    const val KEY_TITLE = "title"
    const val KEY_DESCRIPTION = "description"
    const val KEY_ICON = "icon"
    const val KEY_OTHER_URLS = "_others"
    const val KEY_URLS = "_urls"

    @Throws(JSONException::class, IllegalArgumentException::class)
    fun parseScrapedResource(obj: JSONObject): CrawlerResourceModel {
        // optString gives an empty string for a missing key, so title and description are never
        // null; htmlEncode escapes markup characters.
        val title = TextUtils.htmlEncode(obj.optString(KEY_TITLE))
        val description = TextUtils.htmlEncode(obj.optString(KEY_DESCRIPTION))
        val icon = obj.optString(KEY_ICON)
        // Unlike the optional text fields, a missing nested URLs object throws JSONException here.
        val jsonUrls = obj.getJSONObject(KEY_URLS)
        val urls = parseUrlModel(jsonUrls)
        val resourceModel = CrawlerResourceModel(title, description, icon, urls)
        // If the model's first URL is null or blank, for example when every URL field is empty,
        // the resource is refused with IllegalArgumentException.
        val firstUrl = resourceModel.urls.getFirstUrl()
        if (firstUrl == null || firstUrl.isBlank()) {
            throw IllegalArgumentException("Object hasn't valid url in contracted places")
        }

        return resourceModel
    }

    @Throws(JSONException::class)
    private fun parseUrlModel(obj: JSONObject): CrawlerUrlModel {
        val titleUrl = obj.optString(KEY_TITLE)
        val descriptionUrl = obj.optString(KEY_DESCRIPTION)
        val iconUrl = obj.optString(KEY_ICON)
        val urls = CrawlerUrlModel(titleUrl, descriptionUrl, iconUrl)
        // A missing others array gives an empty list rather than null.
        val jsonOthers = obj.optJSONArray(KEY_OTHER_URLS)
        urls.othersUrl = parseStringList(jsonOthers)
        return urls
    }

    @Throws(JSONException::class)
    private fun parseStringList(array: JSONArray?): List<String> {
        val list = ArrayList<String>()
        if (array == null) {
            return list
        }
        for (i in 0 until array.length()) {
            val value = array.getString(i)
            list.add(value)
        }
        return list
    }

    fun parseScrapedResources(jsonArray: JSONArray): List<CrawlerResourceModel> {
        val list = ArrayList<CrawlerResourceModel>()
        for (i in 0 until jsonArray.length()) {
            // This starts as null on every pass, so an item whose parse throws stays null and is
            // skipped below.
            var resourceModel: CrawlerResourceModel? = null
            try {
                val jsonModel = jsonArray.getJSONObject(i)
                resourceModel = parseScrapedResource(jsonModel)
            } catch (e: JSONException) {
                FdLog.e(TAG, e)
            } catch (e: IllegalArgumentException) {
                FdLog.e(TAG, e)
            }

            if (resourceModel != null) {
                list.add(resourceModel)
            }
        }
        return list
    }

}
