/*
 * Base for the social subhandlers: subclasses declare the request means they serve and implement
 * handle. This class supplies the current profile and token from the auth data provider, plus
 * shared JSON parsers. The parsers turn server responses into a ProfileItem, lists of ResourceItem
 * and boolean success flags. All of them except parseSuccessfulResponse catch JSONException
 * themselves and return null, an empty or partial list, or false. A single class-name TAG is
 * shared by every subclass for logging.
 */
package com.bravebex.networking.services.subhandlers

import android.os.Bundle
import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.model.ResourceItem
import com.bravebex.networking.services.network.Tools
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class SocialSubhandler(
        private val profileProvider: IAuthDataProvider
) {

    abstract val identitiesCanHandle: List<Int>

    abstract fun handle(event: SocialRequestEvent)

    /**
     * Both getters read the provider on every access, so callers copy the token into a local to
     * keep one value for a whole request.
     */
    protected val profile: ProfileItem?
        get() = profileProvider.provider

    protected val token: String?
        get() = profileProvider.token

    protected fun parseFullProfile(json: String): ProfileItem? =
            try {
                val profileItem = ProfileItem()
                val jsonObject = JSONObject(json)
                // optString with a null fallback leaves absent string fields null rather than
                // empty; the counters default to 0, and the description, read from title, defaults
                // to an empty string.
                profileItem.uid = jsonObject.optString("_id", null)
                profileItem.email = jsonObject.optString("email", null)
                profileItem.username = jsonObject.optString("username", null)
                profileItem.firstName = jsonObject.optString("firstName", null)
                profileItem.lastName = jsonObject.optString("lastName", null)
                profileItem.referralsCount = jsonObject.optInt("referralsCount", 0)
                val jsonAchievements = jsonObject.optJSONObject("achievements")
                val achievements = HashMap<String, String>()
                if (jsonAchievements != null) {
                    // Every achievement key is stored with its value as a string; an absent
                    // achievements object yields an empty map, not null.
                    jsonAchievements.keys()?.forEach {
                        val value = jsonAchievements.optString(it) ?: ""
                        if (it != null) {
                            achievements[it] = value
                        }
                    }
                }
                profileItem.achievements = achievements
                profileItem.description = jsonObject.optString("title", "")
                profileItem.connectionCount = jsonObject.optInt("connectionCount", 0)
                profileItem
            } catch (e: JSONException) {
                FdLog.e(className, e)
                null
            }

    protected fun parseResources(json: String, delta: Long): ArrayList<ResourceItem> =
            try {
                // Malformed JSON text gives an empty list instead of an exception.
                parseResources(JSONArray(json), delta)
            } catch (e: JSONException) {
                FdLog.e(className, e)
                ArrayList()
            }

    protected fun parseResources(jsonItems: JSONArray?, delta: Long) =
            ArrayList<ResourceItem>().apply {
                if (jsonItems != null) {
                    try {
                        val count = jsonItems.length()
                        for (i in 0 until count) {
                            val jsonItem = jsonItems.getJSONObject(i)
                            add(ResourceItem().apply {
                                id = jsonItem.optString("_id", null)
                                // created_ts is in seconds and becomes milliseconds, then is
                                // shifted by delta; e.g. created_ts 1000 and delta 500 give
                                // 1,000,000 - 500 = 999,500. A missing or zero timestamp is
                                // replaced by the current time without any shift.
                                created = jsonItem.optLong("created_ts") * 1000
                                if (created == 0L) {
                                    created = System.currentTimeMillis()
                                } else {
                                    created -= delta
                                }
                                payload = Tools.fromJson(jsonItem, "_id", "created_ts")
                                // duration and pubDate are always written to the payload, as 0
                                // when absent.
                                payload.putLong("duration", jsonItem.optLong("duration"))
                                payload.putLong("pubDate", jsonItem.optLong("pubDate"))
                                val userNode = jsonItem.optJSONObject("user")
                                if (userNode != null) {
                                    setCreator(userNode.optString("username", null))
                                    creatorUid = userNode.optString("_id", null)
                                    // Badges are the key names of the creator's achievements
                                    // object; its values are ignored.
                                    val badges = ArrayList<String>().apply {
                                        val creatorAchievementsNode = userNode.optJSONObject("achievements")
                                        if (creatorAchievementsNode != null) {
                                            creatorAchievementsNode.keys()?.forEach {
                                                if (it != null) {
                                                    add(it)
                                                }
                                            }
                                        }
                                    }
                                    setBadges(badges)
                                }
                            })
                        }
                    } catch (e: JSONException) {
                        // An entry that is not an object stops the loop, but the items already
                        // added are kept and returned.
                        FdLog.e(className, e)
                    }
                }
            }

    /**
     * Throws on malformed JSON, so callers must catch; a missing success field counts as false.
     */
    @Throws(JSONException::class)
    protected fun parseSuccessfulResponse(json: String): Boolean {
        val jsonObject = JSONObject(json)
        return jsonObject.optBoolean("success", false)
    }

    protected fun parseActionResult(json: String): Boolean {
        return try {
            val jsonObject = JSONObject(json)
            // Accepts either response form: result "success" in any case, or success true.
            val result = jsonObject.optString("result", "")
            "success".equals(result, ignoreCase = true) || jsonObject.optBoolean("success", false)
        } catch (e: JSONException) {
            FdLog.e(className, e)
            false
        }
    }

    companion object {
        private val className = SocialSubhandler::class.java.name
        /**
         * Always the base class name, so log lines from every subclass share one tag.
         */
        val TAG: String
            get() = className
    }
}
