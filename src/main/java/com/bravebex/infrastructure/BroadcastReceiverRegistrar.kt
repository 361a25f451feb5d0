/*
 * Forwards receiver registration and removal straight to the held Context, so callers depend only
 * on the interface.
 */
package com.bravebex.infrastructure

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

class BroadcastReceiverRegistrar(private val context: Context) : IBroadcastReceiverRegistrar {
    override fun register(receiver: BroadcastReceiver, filter: IntentFilter) {
        context.registerReceiver(receiver,filter)
    }

    /**
     * Context throws if the receiver was never registered.
     */
    override fun unregister(receiver: BroadcastReceiver) = context.unregisterReceiver(receiver)
}
