/*
 * Builds the authentication URLs and parses query strings from returned URLs. One pair of builders
 * concatenates a fixed path onto an INetworkConfiguration root. The scope-aware builder starts
 * from ConstantsNetworkConfiguration and adds optional scope and token-only query parameters.
 */
package com.bravebex.main

import android.net.Uri
import android.text.TextUtils
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.networking.services.ConstantsNetworkConfiguration

object AuthTools {

    private val facebookAuthPath: String = "/auth/facebook"
    private val authResultPath: String = "/auth/result"

    fun getAuthResultUrl(nc: INetworkConfiguration): String {
        return nc.rootUrl + authResultPath
    }

    fun getAuthUrl(nc: INetworkConfiguration): String {
        return nc.rootUrl + facebookAuthPath
    }

    /**
     * Text after the first '?' is split on '&', then each piece on '='. Pieces without exactly two
     * parts map to null, pieces made only of '=' are skipped, and a later duplicate key overwrites
     * an earlier one. Example: "x?a=1&b" gives a→"1", b→null.
     */
    fun getQueryParameters(url: String): Map<String, String?> {
        var query = url
        val i = query.indexOf('?')
        if (i > 0) {
            query = query.substring(i + 1)
        }
        val list = query.split("&".toRegex()).dropLastWhile { it.isEmpty() }
        val map = HashMap<String, String?>()
        for (s in list) {
            val parts = s.split("=".toRegex()).dropLastWhile { it.isEmpty() }
            if (parts.isEmpty()) continue
            map[parts[0]] = if (parts.size == 2) parts[1] else null
        }
        return map
    }

    fun getAuthUrl(scopes: Array<String>?): String = getAuthUrl(scopes, false)

    /**
     * Non-empty scopes are joined with commas, e.g. ["email", "", "user_friends"] yields
     * scope_additional=email,user_friends. With null or only empty scopes the parameter is
     * omitted.
     */
    fun getAuthUrl(scopes: Array<String>?, tokenOnly: Boolean): String {
        val builder = Uri.parse(ConstantsNetworkConfiguration.rootUrl)
                .buildUpon()
                .appendPath("auth")
                .appendPath("facebook")
        var s = ""
        if (scopes != null) {
            val builder = StringBuilder()
            for (scope in scopes) {
                if (!TextUtils.isEmpty(scope)) {
                    if (builder.isNotEmpty()) {
                        builder.append(",")
                    }
                    builder.append(scope)
                }
            }

            s = builder.toString()
        }
        if (!TextUtils.isEmpty(s)) {
            builder.appendQueryParameter("scope_additional", s)
        }
        if (tokenOnly) {
            builder.appendQueryParameter("fbtoken_only", "true")
        }
        return builder.build().toString()
    }
}
