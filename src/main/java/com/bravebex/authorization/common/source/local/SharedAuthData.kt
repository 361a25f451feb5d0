/*
 * Keeps the access token in private SharedPreferences plus an in-memory cache. saveToken updates
 * the cache first, then writes the token to its own file and to the Unity player prefs file. The
 * getter reads only its own file, and only while nothing is cached.
 */
package com.bravebex.authorization.common.source.local

import android.content.Context
import android.content.SharedPreferences
import com.bravebex.authorization.common.types.AuthTokenBravebex

internal class SharedAuthData(context: Context) : ISharedAuthData {

    companion object {
        private const val SHARED_FILE = "bravebex_shared_auth_data"
        private const val ACCESS_TOKEN = "ACCESS_TOKEN"

        private const val SHARED_FILE_UNITY = "in.bravebex.shell.v2.playerprefs"
        private const val UNITY_ACCESS_TOKEN = "access_token"
    }

    /**
     * Lazy, so no preferences file is opened until the first read or save.
     */
    private val shared: SharedPreferences by lazy {
        context.getSharedPreferences(SHARED_FILE, Context.MODE_PRIVATE)
    }

    // Player prefs read by the Unity side of the app
    private val sharedUnity: SharedPreferences by lazy {
        context.getSharedPreferences(SHARED_FILE_UNITY, Context.MODE_PRIVATE)
    }

    private var cachedToken: AuthTokenBravebex? = null

    override val token: AuthTokenBravebex?
        get() {
            // A missing token is reread from disk on every call; once one is found, it is returned
            // with no further disk reads.
            if (cachedToken == null) {
                shared.getString(ACCESS_TOKEN, null)?.let {
                    cachedToken = AuthTokenBravebex(it)
                } ?: run {
                    cachedToken = null
                }
            }
            return cachedToken
        }

    override fun saveToken(token: AuthTokenBravebex) {
        cachedToken = token
        shared.edit().putString(ACCESS_TOKEN, token.token).apply()
        sharedUnity.edit().putString(UNITY_ACCESS_TOKEN, token.token).apply()
    }
}
