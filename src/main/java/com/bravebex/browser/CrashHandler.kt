/*
 * A started, unbound service whose only work is to log the report's extras and end.
 */
package com.bravebex.browser

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.bravebex.infrastructure.FdLog

/**
 * The service GeckoRuntime starts with an engine crash report (ApplicationConfiguration.startGeckoRuntime).
 * The report is logged and the service stops.
 */
class CrashHandler : Service() {
    /**
     * Returns null, so nothing can bind to this service.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        FdLog.e("CrashHandler", "Engine crash: " + intent?.extras)
        stopSelf(startId)
        // START_NOT_STICKY: if the process dies, the service is not restarted until a new report
        // starts it.
        return START_NOT_STICKY
    }
}
