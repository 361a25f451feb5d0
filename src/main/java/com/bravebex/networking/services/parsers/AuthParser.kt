/*
 * Turns auth-related JSON into profile, achievement and completion objects, reading every field
 * with opt accessors so missing keys fall back to defaults instead of throwing.
 */
package com.bravebex.networking.services.parsers

import com.bravebex.networking.model.ProfileItem
import org.json.JSONObject

class AuthParser {

    fun parseAchievements(achievementsJson: JSONObject): HashMap<String, String> {
        val achievements = HashMap<String, String>()
        for (key in achievementsJson.keys()) {
            if (key != null) {
                // Non-string values are stored as their string form.
                val achievementValue = achievementsJson.optString(key) ?: ""
                achievements[key] = achievementValue
            }
        }
        return achievements
    }

    fun parseCompletionResponse(jsonObject: JSONObject): CompletionResponse {
        val isSuccess = jsonObject.optBoolean("success", false)
        // A missing token yields an empty string rather than null.
        val bravebexToken = jsonObject.optString("session_token", "")
        val code = jsonObject.optString("code")
        return CompletionResponse(isSuccess, bravebexToken, code)
    }

    fun parseProfile(jsonObject: JSONObject): ProfileItem {
        val profile = ProfileItem()
        profile.uid = jsonObject.optString("_id", null)
        profile.email = jsonObject.optString("email", null)
        profile.username = jsonObject.optString("username", null)
        profile.referralsCount = jsonObject.optInt("referralsCount", 0)
        profile.firstName = jsonObject.optString("firstName", null)
        profile.lastName = jsonObject.optString("lastName", null)
        profile.connectionCount = jsonObject.optInt("connectionCount", 0)
        // The profile description is read from the JSON title key.
        profile.description = jsonObject.optString("title", "")
        // Achievements stay at the ProfileItem default when the key is absent or not an object.
        jsonObject.optJSONObject("achievements")?.let { achievementsJson ->
            profile.achievements = parseAchievements(achievementsJson)
        }
        val copyingDate = jsonObject.optString("copiedOnboardingDecksAt", "")
        // Any non-empty copiedOnboardingDecksAt value counts as interests selected; an absent or
        // empty value means not selected.
        profile.interestSelected = copyingDate.isNotEmpty()
        return profile
    }
}
