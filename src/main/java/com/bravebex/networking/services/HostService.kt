/*
 * Android service base that keeps event-bus handlers registered for its lifetime. Subclasses
 * supply the handlers. onCreate registers each one, sticky or not as the handler asks, and
 * onDestroy unregisters and disposes them. getHandlers is called in both places, so it must return
 * the same instances each time, or unregistering will miss the ones that were registered.
 */
package com.bravebex.networking.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.services.network.IHostedHandler

abstract class HostService(protected val eventBus: IEventBus) : Service() {

    abstract fun getHandlers(): List<IHostedHandler>

    override fun onBind(intent: Intent?): IBinder? {
        // Binding is not supported, so null means there is no binder.
        return null
    }

    override fun onCreate() {
        super.onCreate()

        for (handler in getHandlers()) {
            if (handler.requireRegisterSticky()) {
                eventBus.registerSticky(handler)
            } else {
                eventBus.register(handler)
            }

            FdLog.d(TAG, String.format("Host service register handler %s", handler.javaClass.name))
        }
    }

    override fun onDestroy() {
        for (handler in getHandlers()) {
            eventBus.unregister(handler)
            handler.dispose()

            FdLog.d(TAG, String.format("Host service unregister handler %s", handler.javaClass.name))
        }

        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        FdLog.d(TAG, "onStartCommand")
        // START_STICKY asks the system to recreate the service after it has been killed.
        return Service.START_STICKY
    }

    companion object {
        val TAG = HostService::class.java.name
    }
}
