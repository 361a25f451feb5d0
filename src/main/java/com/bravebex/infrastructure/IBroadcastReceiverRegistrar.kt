/*
 * Abstracts registering and unregistering broadcast receivers so callers need not hold a Context.
 */
package com.bravebex.infrastructure

import android.content.BroadcastReceiver
import android.content.IntentFilter

interface IBroadcastReceiverRegistrar {

    fun register(receiver: BroadcastReceiver, filter: IntentFilter)

    fun unregister(receiver: BroadcastReceiver)
}
