/*
 * Runs as a bound service that exposes ICrawlerAIDL and hands each remote scrape or script request
 * to a WebScrapingHandler. The handler comes from the subclass, is created once and is disposed
 * when the service is destroyed.
 */
package com.bravebex.networking.pulse.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.bravebex.networking.pulse.services.data.CrawlerRequestItem

abstract class CrawlerService : Service() {
    /**
     * The lazy delegate makes createWebScrapingHandler run only once per service instance.
     */
    private val handlerLazy by lazy { createWebScrapingHandler() }
    protected val handler: WebScrapingHandler
        get() = handlerLazy

    abstract fun createWebScrapingHandler(): WebScrapingHandler

    override fun onBind(intent: Intent): IBinder? {
        return object : ICrawlerAIDL.Stub() {
            override fun scrape(requestItem: CrawlerRequestItem, listener: ICrawlerListenerAIDL?) {
                handler.requestScrape(requestItem, listener)
            }

            override fun requestScript(requestId: Int, priority: Int, listener: ICrawlerScriptListenerAIDL?) {
                handler.requestScript(requestId, priority, listener)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Reading the property creates the handler at service start rather than on the first
        // remote call.
        handler
    }

    override fun onDestroy() {
        // The handler is released before the base class finishes teardown.
        handler.dispose()
        super.onDestroy()
    }

    companion object {
        val TAG: String = CrawlerService::class.java.name
    }
}
