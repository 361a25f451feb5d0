/*
 * Stores one nullable string in SharedPreferences under a fixed key and reads it fresh from
 * preferences on every get.
 */
package com.bravebex.fulldiveauth.preferences

import android.content.SharedPreferences

import javax.inject.Inject

/**
 * Responsible for saving and storing permanent tokens for auto authentication
 */
class BravebexAuthenticationTokenHolder  @Inject constructor(private val sharedPreferences: SharedPreferences) {

    companion object {
        private const val PREF_KEY_PERMANENT_KEY = "permanentKey"
    }

    var permanentKey: String?
        get() = sharedPreferences.getString(PREF_KEY_PERMANENT_KEY, null)
        set(token) {
            // apply() writes asynchronously, and a null token removes the entry, so later reads
            // return null.
            sharedPreferences.edit().putString(PREF_KEY_PERMANENT_KEY, token).apply()
        }
}
