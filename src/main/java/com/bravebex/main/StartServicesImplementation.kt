/*
 * Starts each service class listed by the services holder whenever an activity is created, and
 * stopServices stops them all. The started flag is shared by both paths: starting is skipped only
 * while the flag is set and the event bus has a StubServiceEvent subscriber, and stopping requires
 * both conditions.
 */
package com.bravebex.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.events.StubServiceEvent

class StartServicesImplementation(
        private val context: Context,
        private val eventBus: IEventBus,
        private val servicesHolder: IServicesHolder) : ActivityLifecycleCallbacks {
    private var started: Boolean = false

    /**
     * If both are false, a later activity creation starts the services again even after a
     * successful start.
     */
    private val isStubSubscribedAndStarted: Boolean
        get() = started && eventBus.hasSubscriberForEvent(StubServiceEvent::class.java)

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        startServices()
    }

    fun startServices() {
        if (!isStubSubscribedAndStarted) {
            try {
                servicesHolder.services.forEach {
                    context.startService(Intent(context.applicationContext, it.java))
                }
                started = true
            } catch (e: IllegalStateException) {
                FdLog.e(TAG, e)
            }
        }
    }

    fun stopServices() {
        if (isStubSubscribedAndStarted) {
            try {
                servicesHolder.services.forEach {
                    context.stopService(Intent(context.applicationContext, it.java))
                }
                started = false
            } catch (e: IllegalStateException) {
                FdLog.e(BaseApplication.TAG, e)
            }
        }
    }

    companion object {

        val TAG: String = StartServicesImplementation::class.java.simpleName
    }
}
