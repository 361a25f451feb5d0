/*
 * Turns resource JSON from the server into ResourceModel objects. The list entry points hand each
 * array element to parseResource and log and drop any element that throws JSONException, so one
 * bad item does not empty the whole list. Only a top-level string that is not a JSON array gives
 * an empty list. parseResource fills the model field by field, passes any "source" object to
 * SourceModelParser, and applies the caller's delta only to the time read from "created_ts".
 */
package com.bravebex.networking.services.parsers

import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.data.DomainConstants
import com.bravebex.networking.model.CommentModel
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.subhandlers.SocialSubhandler
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ResourceModelParser {
    /**
     * Returns an empty list instead of throwing when the string is not a JSON array.
     */
    fun parseResourceList(
        json: String,
        delta: Long
    ): List<ResourceModel> =
        try {
            val jsonArray = JSONArray(json)
            parseResourceList(jsonArray, delta)
        } catch (e: JSONException) {
            FdLog.e(SocialSubhandler.TAG, e)
            arrayListOf()
        }

    fun parseResourceList(
        jsonArray: JSONArray,
        delta: Long
    ): List<ResourceModel> =
        (0 until jsonArray.length()).mapNotNull { id ->
            try {
                val json = jsonArray.getJSONObject(id)
                parseResource(json, delta)
            } catch (e: JSONException) {
                FdLog.e(SocialSubhandler.TAG, e)
                null
            }
        }

    /**
     * Only "_id" here and "_id" of each connection are required; a missing one throws
     * JSONException to the caller. Other fields fall back to the org.json defaults of empty
     * string, 0 or false.
     */
    fun parseResource(
        o: JSONObject,
        delta: Long
    ): ResourceModel {
        val type = o.optString("type")
        // "text" resources are type 1, everything else type 0
        val resourceType = when (type) {
            "text" -> 1
            else -> 0
        }
        val id = o.getString("_id")
        val title = o.optString("title")

        return ResourceModel(
            id,
            title,
            resourceType
        ).apply {
            icon = o.optString("icon")
            ownerId = o.optString("ownerFacebookId")
            // "created_ts" is in seconds and is scaled to milliseconds. delta is local minus server
            // time (ServerTimeUtils.getServerTimeDelta), so it is added: 1000 gives 1,000,000,
            // and with a delta of 500 the created value is 1,000,500.
            val createdJson = o.optLong("created_ts") * 1000

            // A missing or zero timestamp becomes the current time, and delta is not applied in
            // that case.
            created = if (createdJson == 0L) {
                System.currentTimeMillis()
            } else {
                createdJson + delta
            }
            viewCount = o.optInt("viewCount")
            commentCount = o.optInt("commentCount")
            reactionCount = o.optInt("reactionCount")
            commentCount = o.optInt("commentCount")
            bookmarkCount = o.optInt("bookmarkCount")
            reactionTag = o.optString("myReaction")
            duration = o.optLong("duration")
            creationDate = o.optLong("pubDate")
            description = o.optString("description")
            url = o.optString("url")
            contentAuthor = o.optString("author")
            isBookmarked = o.optBoolean("isBookmarkedByMe")
            totalConnectionCount = o.optInt("totalConnectionCount")
            notSafe = o.optBoolean("notSafe")

            // A source that fails to parse is ignored and provider is left unchanged, so the
            // resource itself still parses.
            val sourceJson = o.optJSONObject("source")
            if (sourceJson != null) {
                try {
                    provider = SourceModelParser.parseSource(sourceJson)
                } catch (e: JSONException) {
                    // nothing to do
                }
            }

            val comment = o.optJSONObject("lastComment")
            if (comment != null) {
                // A one-element comments list is built from "lastComment" only when it has a user
                // with a non-empty "_id" and a non-empty payload message; otherwise comments is
                // not assigned.
                var commentAuthor: ProfileItem? = null
                val author = comment.optJSONObject("user")
                if (author != null) {
                    commentAuthor = ProfileItem().apply {
                        uid = author.optString("_id")
                        username = author.optString("username")
                        firstName = author.optString("firstName")
                        lastName = author.optString("lastName")
                    }
                }

                val payloadJson = comment.optJSONObject("payload")
                // The null fallback lets a missing message reach the isNullOrEmpty check below and
                // be rejected.
                val payload = payloadJson?.optString("message", null)
                val emoji = payloadJson?.optString("emoji") ?: ""

                if (commentAuthor != null && commentAuthor.uid.isNotEmpty() && !payload.isNullOrEmpty()) {
                    this.comments = listOf(CommentModel(commentAuthor, payload, emoji))
                }
            }


            // Array entries that are not objects are skipped, and connections is always assigned,
            // as an empty list when the key is absent or empty.
            val connections = mutableListOf<ProfileItem>()
            o.optJSONArray("connections")?.let { connectionsArray ->
                if (connectionsArray.length() > 0) {
                    (0 until connectionsArray.length()).mapNotNull { connectionsArray.optJSONObject(it) }
                        .forEach { jsonObject ->
                            ProfileItem().apply {
                                uid = jsonObject.getString("_id")
                                username = jsonObject.optString("username")
                                firstName = jsonObject.optString("firstName")
                                lastName = jsonObject.optString("lastName")
                                connections.add(this)
                            }
                        }
                }
            }
            this.connections = connections

            o.optJSONObject("count")?.let { countJsonObject ->
                if (countJsonObject.length() > 0) {
                    // emotionsAmounts is filled by position, so index i holds the count for
                    // EMOTIONS_TAGS[i], and tags missing from "count" give 0. An absent or empty
                    // "count" object leaves the amounts untouched.
                    for (i in DomainConstants.EMOTIONS_TAGS.indices) {
                        emotionsAmounts[i] =
                            countJsonObject.optInt(DomainConstants.EMOTIONS_TAGS[i])
                    }
                    likeAmount = countJsonObject.optInt("like")
                    dislikeAmount = countJsonObject.optInt("dislike")
                }
            }

            // Empty strings are dropped, so ["news", "", "tech"] gives ["news", "tech"].
            o.optJSONArray("metaTags")?.let { array ->
                metaTags = (0 until array.length()).map { i -> array.optString(i) }
                    .filter { it.isNotEmpty() }
            }
        }
    }
}
