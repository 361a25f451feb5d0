/*
 * Prepares the process at startup by opening the dependency scope, initializing
 * ApplicationConfiguration, recording remote library info, then configuring and creating the event
 * sender.
 */
package com.bravebex.application

import android.app.Application
import com.bravebex.android_core.Logger
import com.bravebex.application.loading.RemoteLibrariesInfo
import com.bravebex.di.AppModule
import com.bravebex.di.ApplicationScope
import com.bravebex.eventsender.lib.EventSender
import com.bravebex.eventsender.lib.EventSenderConfig
import com.bravebex.main.R
import toothpick.ktp.KTP

class BravebexApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Runs first, so the ApplicationScope holding AppModule is open before the steps below.
        initializeToothpick()
        ApplicationConfiguration.initialize(this)
        initializeLibraries()
        EventSenderConfig.apply {
            textPopupCustom = R.string.comBravebexEventsender_textPopupCustom_default
            popupOnly = true
        }
        EventSender.getInstance(this)
    }

    private fun initializeLibraries() {
        // Stores the OBB and zip names on the shared configuration before onLibraryDownloaded is
        // called with false.
        ApplicationConfiguration.remoteLibrariesInfo = RemoteLibrariesInfo(
            this,
            "main.6060011.in.bravebex.shell.obb",
            "remote-libraries-3-arm64-v8a.zip"
        )
        ApplicationConfiguration.onLibraryDownloaded(this, false)
    }

    /**
     * Opens a child ApplicationScope under the root scope and installs AppModule bound to this
     * application.
     */
    private fun initializeToothpick() {
        KTP.openRootScope()
            .openSubScope(ApplicationScope::class.java)
            .installModules(AppModule(this))
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only logs the level; nothing is released here.
        Logger.d("onTrimMemory = $level")
    }
}
