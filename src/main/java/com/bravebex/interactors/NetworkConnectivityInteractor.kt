/*
 * Relays connectivity change broadcasts to a listener while a network is connected or connecting.
 * initialize creates a receiver and registers it for CONNECTIVITY_ACTION through the registrar.
 * dispose unregisters that receiver and clears both the receiver and the listener, so a listener
 * set before dispose has to be set again after the next initialize.
 */
package com.bravebex.interactors

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.bravebex.infrastructure.IBroadcastReceiverRegistrar
import com.bravebex.interactors.base.Interactor
import javax.inject.Inject

class NetworkConnectivityInteractor @Inject constructor(
    private val broadcastReceiverRegistrar: IBroadcastReceiverRegistrar,
    private val connectivityManager: ConnectivityManager
): Interactor {
    private var connectivityReceiver: ConnectivityChangeReceiver? = null
    var networkConnectivityChangeListener: (() -> Unit)? = null

    override fun dispose() {
        connectivityReceiver?.let {
            broadcastReceiverRegistrar.unregister(it)
        }
        connectivityReceiver = null
        networkConnectivityChangeListener = null
    }

    override fun initialize() {
        connectivityReceiver = ConnectivityChangeReceiver()
        connectivityReceiver?.let {
            broadcastReceiverRegistrar.register(it, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    fun isNetworkAvailable(): Boolean {
        val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        // Connecting counts as available, so a network still being set up yields true; with no
        // active network the result is false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    inner class ConnectivityChangeReceiver: BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts that arrive while nothing is connected are dropped, so the listener hears
            // only about connectivity that is present or being set up.
            if (this@NetworkConnectivityInteractor.isNetworkAvailable()) {
                networkConnectivityChangeListener?.invoke()
            }
        }
    }
}
