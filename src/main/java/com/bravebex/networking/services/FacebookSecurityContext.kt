/*
 * Security context for a Facebook-linked user, holding a token and a profile id parsed from a
 * credentials JSON object. Credential checks also accept any permission the token has been
 * granted. Parsing makes a blocking Graph API call to list those permissions, so
 * parseFacebookProvider does network I/O on the calling thread.
 */
package com.bravebex.networking.services

import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.model.FacebookToken
import com.bravebex.networking.services.network.Tools
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection

class FacebookSecurityContext(val fields: FacebookFields) :
    FullFeaturedUserSecurityContext() {
    val facebookProfileId: String
        get() = fields.profileId
    val facebookToken: FacebookToken?
        get() = fields.token

    /**
     * Empty when there is no token, so hasCredential then relies on the base check alone.
     */
    val facebookScopes: Array<String>
        get() {
            val token = facebookToken
            return token?.scopes ?: arrayOf()
        }

    /**
     * An id passes if the base context grants it, or if it names a granted Facebook permission
     * such as PUBLISH_PERMISSION.
     */
    override fun hasCredential(id: String?): Boolean {
        return super.hasCredential(id) ||
                (id != null && facebookScopes.contains(id))
    }

    data class FacebookFields(
        val token: FacebookToken?,
        val profileId: String
    )

    companion object {

        val PUBLISH_PERMISSION: String = "publish_actions"
        private const val graphPermissionsUrl =
            "https://graph.facebook.com/me/permissions?access_token=%s"

        @Throws(JSONException::class)
        private fun parseToken(obj: JSONObject): FacebookToken? {
            // The token is null when "value" is missing or empty, and in that case no permission
            // lookup is made.
            if (obj.has("value")) {
                val tokenValue = obj.optString("value")
                if (tokenValue.isNotEmpty()) {
                    return FacebookToken(
                        tokenValue,
                        fetchPermissions(tokenValue)
                    )
                }
            }
            return null
        }

        @Throws(JSONException::class)
        fun parseFacebookProvider(credentials: JSONObject): FacebookFields {
            val facebookObj = credentials.getJSONObject("facebookToken")
            val facebookToken = parseToken(facebookObj)
            val job = credentials.getString("id")
            return FacebookFields(facebookToken, job)
        }

        @Throws(JSONException::class)
        private fun fetchPermissions(fbToken: String?): Array<String> {
            val permissions: MutableList<String> = ArrayList()
            if (fbToken != null) {
                val queryUrl = String.format(
                    graphPermissionsUrl, fbToken
                )
                val result = Tools.fetchData(queryUrl, null, null)
                // A non-200 reply yields an empty permission list rather than an error.
                if (result.code == HttpURLConnection.HTTP_OK) {
                    val resultObj = JSONObject(result.data)
                    val permissionsArray = resultObj.getJSONArray("data")
                    for (i in 0..<permissionsArray.length()) {
                        // Only entries whose status is "granted" are kept. For example, email
                        // granted and publish_actions declined gives ["email"].
                        val perm = JSONObject(permissionsArray.get(i).toString())
                        val status = perm.optString("status", null)
                        if (status != null && status == "granted") {
                            val permName = perm.getString("permission")
                            permissions.add(permName)
                        }
                    }
                }
            }
            FdLog.d(
                "facebook permissions",
                permissions.joinToString()
            )
            return permissions.toTypedArray<String>()
        }
    }
}
