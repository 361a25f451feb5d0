/*
 * Binds registered listeners to Firebase Remote Config parameters and delivers each parameter's
 * value as a string once a fetch has finished. Initialize chains three asynchronous tasks:
 * applying the fetch-interval settings, then fetchAndActivate, then ensureInitialized.
 * onFetchConfig runs only when all three succeed. If the fetch or ensure step fails, the handler
 * is asked to load default config instead, while a failed settings step is only logged. Initialize
 * must run before any fetch result can reach listeners, because firebaseRemoteConfig is lateinit
 * and is read only inside that chain.
 */
package com.bravebex.remote_config

import com.bravebex.android_core.UsedInUnity
import com.bravebex.basevr.utils.FdLog
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

@UsedInUnity
class RemoteConfigObserver {
    /**
     * Kept in the order they were added, with duplicates allowed; each entry gets its own
     * OnValueFetch call.
     */
    private val listeners: MutableList<IRemoteConfigListener> = ArrayList()
    private lateinit var firebaseRemoteConfig: FirebaseRemoteConfig

    /**
     * 3600 seconds is one hour, so a fetchAndActivate within that window of the last fetch can
     * return cached values instead of contacting the server.
     */
    private val fetchInterval: Long = 3600L//in seconds

    fun AddListener(listener: IRemoteConfigListener) {
        listeners.add(listener)
    }

    /**
     * Removes only the first listener whose parameter name matches, so other listeners for the
     * same name keep receiving values; an unknown name leaves the list unchanged.
     */
    fun StopListenParameter(parameterName: String) {
        val indexOfFirst: Int = listeners.indexOfFirst { listener -> listener.GetParameterName() == parameterName }
        if (indexOfFirst != -1)
            listeners.removeAt(indexOfFirst)
    }

    /**
     * Looks up each listener's parameter in the activated values map; a listener whose key is
     * absent is skipped and receives no call.
     */
    private fun onFetchConfig() {
        listeners.forEach { listener ->
            firebaseRemoteConfig.all[listener.GetParameterName()]?.asString()?.let { value: String ->
                listener.OnValueFetch(
                    value
                )
            }
        }
    }

    fun Initialize(defaultLoaderHandler: IDefaultConfigLoaderHandler) {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(fetchInterval)
            .build()
        // Settings are applied before fetching so that the minimum interval governs the fetch that
        // follows.
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener { task2 ->
                            if (task2.isSuccessful) {
                                // Called only after a successful fetchAndActivate, so
                                // onFetchConfig reads values that are already activated.
                                firebaseRemoteConfig.ensureInitialized()
                                    .addOnCompleteListener {
                                        if (it.isSuccessful) {
                                            onFetchConfig()
                                        } else {
                                            FdLog.e(
                                                "FirebaseObserver",
                                                "something is wrong. ensureTask isSuccessful? " + it.isSuccessful
                                            )
                                            defaultLoaderHandler.NeedLoadDefaultConfig()
                                        }
                                    }
                                    .addOnFailureListener { exception ->
                                        FdLog.e(
                                            "FirebaseObserver",
                                            exception
                                        )
                                        defaultLoaderHandler.NeedLoadDefaultConfig()
                                    }
                            } else {
                                FdLog.e(
                                    "FirebaseObserver",
                                    "something is wrong. task isSuccessful? " + task2.isSuccessful
                                )
                                defaultLoaderHandler.NeedLoadDefaultConfig()
                            }
                        }.addOnFailureListener { exception ->
                            FdLog.e(
                                "FirebaseObserver",
                                exception
                            )
                            defaultLoaderHandler.NeedLoadDefaultConfig()
                        }
                }
            }.addOnFailureListener { exception -> FdLog.e("FirebaseObserver", exception) }
    }
}
