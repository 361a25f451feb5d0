/*
 * Reports whether any network is connected, and whether the network-state permission has been
 * granted. checkInternetConnectivity picks a path by SDK level, and each path asks the shared
 * connectivity manager in ApplicationConfiguration about every network it knows.
 */
package com.bravebex.android_core.network_connectivity

import android.Manifest
import android.annotation.TargetApi
import android.os.Build
import com.bravebex.android_core.UsedInUnity
import com.bravebex.android_core.permissions.PermissionsHelper
import com.bravebex.application.ApplicationConfiguration

@UsedInUnity
class NetworkConnectivityDetector {

    fun isNetworkStateAccessGranted() =
            PermissionsHelper.checkPermissionGranted(Manifest.permission.ACCESS_NETWORK_STATE)

    /**
     * API 21 and later uses the per-network query; older versions use the deprecated list of all
     * network info.
     */
    fun checkInternetConnectivity(): Boolean =
            when {
                Build.VERSION.SDK_INT >= 21 -> checkInternetConnectivityLollipop()
                else -> checkInternetConnectivityLegacy()
            }

    /**
     * Any exception thrown while querying is reported as not connected.
     */
    private fun checkInternetConnectivityLegacy(): Boolean =
            try {
                ApplicationConfiguration.connectivityManager.allNetworkInfo.any { it.isConnected }
            } catch (e: Exception) {
                false
            }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun checkInternetConnectivityLollipop(): Boolean {
        return ApplicationConfiguration.connectivityManager
                .allNetworks
                .map {
                    ApplicationConfiguration.connectivityManager.getNetworkInfo(it)
                }
                .any { it?.isConnected == true }
    }
}
