/*
 * Stores one access token string in the injected SharedPreferences under a fixed key; reading
 * returns null when none is stored, and writes apply asynchronously.
 */
package com.bravebex.auth.preferences

import android.content.SharedPreferences
import javax.inject.Inject

class AccessTokenHolder @Inject constructor(
        private val sharedPreferences: SharedPreferences
) {

    var braveBexAccessToken: String?
        get() = sharedPreferences.getString(TAG_ACCESS_TOKEN, null)
        set(token) {
            sharedPreferences.edit().putString(TAG_ACCESS_TOKEN, token).apply()
        }

    companion object {
        private const val TAG_ACCESS_TOKEN = "accessToken"
    }
}
