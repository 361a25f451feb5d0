/*
 * Sets up the app process: unless isolatedProcess is true, onCreate registers three activity
 * lifecycle helpers, starts services, then registers this object on the event bus. While
 * registered, onEvent restarts services when a request event is posted with no subscriber.
 * onTerminate undoes these steps in reverse order. The helpers and the bus are lazy and come from
 * the injector on first use, so the injector must be usable by the time onCreate runs.
 */
package com.bravebex.main

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.support.multidex.MultiDexApplication
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.registerStickySafe
import com.bravebex.infrastructure.unregisterSafe
import com.bravebex.ioc.IInjectorHolder
import com.bravebex.networking.events.AbstractRequestEvent
import de.greenrobot.event.NoSubscriberEvent
import io.michaelrocks.lightsaber.getInstance

abstract class BaseApplication : MultiDexApplication(),
        ActivityLifecycleCallbacks,
        IInjectorHolder,
        IServicesHolder {
    /**
     * When true, onCreate and onTerminate only call super and skip the callbacks, services and bus
     * registration, so subclasses must set it before onCreate runs.
     */
    protected var isolatedProcess: Boolean = false
    /**
     * It is built on first touch inside onCreate and gets the bus plus this object as its services
     * holder.
     */
    private val startServicesImplementation by lazy {
        StartServicesImplementation(this, eventBus, this)
    }
    private val enrichableImplementation by lazy {
        EnrichableImplementation(this)
    }
    private val actionTrackingImplementation by lazy {
        ActivityActionTrackingImplementation(injector.getInstance<IActionTracker>())
    }
    protected val eventBus by lazy {
        injector.getInstance<IEventBus>()
    }

    /**
     * Scans the running processes for the entry whose pid matches this process and returns its
     * name. It returns null if ActivityManager is unavailable, the list is null or no entry
     * matches.
     */
    fun getProcessName(context: Context): String? {

        val pid = Process.myPid()
        val manager = context.getSystemService(ACTIVITY_SERVICE) as? ActivityManager
        val runningAppProcesses = manager?.runningAppProcesses

        runningAppProcesses
                ?.filterTo(ArrayList<ActivityManager.RunningAppProcessInfo>()){
                    it.pid == pid
                }
                ?.forEach {
                    return it.processName
                }

        return null
    }

    override fun onCreate() {
        if (isolatedProcess) {
            super.onCreate()
        } else {
            registerActivityLifecycleCallbacks(enrichableImplementation)
            registerActivityLifecycleCallbacks(startServicesImplementation)
            registerActivityLifecycleCallbacks(actionTrackingImplementation)

            startServicesImplementation.startServices()
            super.onCreate()
            // This registration is what routes NoSubscriberEvent posts to onEvent.
            eventBus.registerStickySafe(this)
        }
    }

    // A request event posted with no subscriber: make sure the services are started.
    fun onEvent(event: NoSubscriberEvent) {
        // Unsubscribed events of any other type are ignored.
        if (event.originalEvent is AbstractRequestEvent) {
            FdLog.d(TAG, "NoSubscriberEvent: " + event.originalEvent.javaClass.simpleName)
            startServicesImplementation.startServices()
        }
    }

    override fun onTerminate() {
        if (isolatedProcess) {
            super.onTerminate()
        } else {
            // The bus is unregistered before the services stop, so a late NoSubscriberEvent cannot
            // start them again during shutdown.
            eventBus.unregisterSafe(this)
            startServicesImplementation.stopServices()
            super.onTerminate()
        }
    }

    companion object {
        val TAG: String = BaseApplication::class.java.simpleName
    }
}
