/*
 * Wraps Firebase Remote Config. Construction turns developer mode off and loads in-app defaults
 * from an XML resource. fetch downloads new values and activates them, and the getters read the
 * active value for a key.
 */
package com.bravebex.utils

import com.bravebex.infrastructure.IRemoteConfigFetcher
import com.bravebex.main.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class FirebaseConfigurationFetcher : IRemoteConfigFetcher {
    private val remoteConfig = FirebaseRemoteConfig.getInstance()

    init {
        remoteConfig.setConfigSettings(FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false)
            .build())

        remoteConfig.setDefaults(R.xml.config_defaults)
    }

    override fun fetch(cacheExpiration: Long, callback: (() -> Any)?) {
        remoteConfig.fetch(cacheExpiration)
            .addOnCompleteListener {
                // On failure nothing is activated and the callback is not run, so the getters keep
                // returning the previous or default values.
                if (it.isSuccessful) {
                    // Activation comes before the callback so that the callback already sees the
                    // new values.
                    remoteConfig.activateFetched()
                    callback?.invoke()
                }
            }
    }

    override fun getRemoteBoolean(value: String): Boolean = remoteConfig.getBoolean(value)

    override fun getRemoteLong(value: String): Long = remoteConfig.getLong(value)

    override fun getRemoteString(value: String) = remoteConfig.getString(value)
}
