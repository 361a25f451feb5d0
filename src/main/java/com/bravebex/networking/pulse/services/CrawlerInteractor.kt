/*
 * Forwards crawl and script requests to a bound crawler service, queuing them until the connection
 * exists. initialize binds through ICrawlerServiceBinder. The connection callback stores the AIDL
 * interface, marks it bound and flushes both queues. scrape and requestScript call the service
 * directly while bound, or on failure or before binding append to a queue. dispose unbinds,
 * forgets the interface and drops queued requests.
 */
package com.bravebex.networking.pulse.services

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.pulse.services.data.CrawlerRequestItem
import java.util.ArrayList

class CrawlerInteractor(private val serviceBinder: ICrawlerServiceBinder) {
    private var initialized = false
    private var inBound = false
    private var crawlerInterface: ICrawlerAIDL? = null

    private val crawlerItems = ArrayList<CrawlerItem>()
    private val scriptItems = ArrayList<CrawlerScriptItem>()

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            FdLog.d(TAG, "onServiceConnected")
            inBound = true
            crawlerInterface = ICrawlerAIDL.Stub.asInterface(service)
            // Sends everything queued while the bind was pending.
            flushPendingRequests()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            FdLog.d(TAG, "onServiceDisconnected")
            crawlerInterface = null
            inBound = false
        }
    }

    /**
     * Queued scrapes go before queued scripts, each in the order added. A list is cleared only
     * after all its items are sent, and any exception is logged and ends the flush.
     */
    private fun flushPendingRequests() {
        try {
            if (!inBound) {
                return
            }
            crawlerInterface?.let { crawler ->
                crawlerItems.forEach { item ->
                    crawler.scrape(item.requestItem, item.listener)
                }
                crawlerItems.clear()

                scriptItems.forEach { item ->
                    crawler.requestScript(item.requestId, item.priority, item.listener)
                }
                scriptItems.clear()
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
    }

    /**
     * Does nothing unless initialize ran. Afterwards initialized is false again, so initialize can
     * bind anew.
     */
    fun dispose() {
        if (initialized) {
            serviceBinder.unbindService(connection)
            crawlerInterface = null
            inBound = false
        }

        if (initialized) {
            crawlerItems.clear()
            scriptItems.clear()

            initialized = false
        }
    }

    fun initialize() {
        // The flag keeps repeated calls from binding the same connection twice.
        if (!initialized) {
            initialized = true
            serviceBinder.bindService(connection, Context.BIND_AUTO_CREATE)

        }
    }

    /**
     * If the direct call succeeds it returns early. If it is not bound, or the remote call throws,
     * the request is queued and sent on the next connect.
     */
    fun requestScript(requestId: Int, listener: ICrawlerScriptListenerAIDL.Stub?, priority: Int = 10000) {
        if (inBound) {
            try {
                crawlerInterface?.let {
                    it.requestScript(requestId, priority, listener)
                    return
                }
            } catch (e: Exception) {
                FdLog.e(TAG, e)
            }
        }
        scriptItems.add(CrawlerScriptItem(requestId, listener, priority))
    }

    /**
     * Follows the same direct-or-queue path as requestScript, storing requests in crawlerItems.
     */
    fun scrape(requestItem: CrawlerRequestItem, listener: ICrawlerListenerAIDL.Stub?) {
        if (inBound) {
            try {
                crawlerInterface?.let {
                    it.scrape(requestItem, listener)
                    return
                }
            } catch (e: Exception) {
                FdLog.e(TAG, e)
            }
        }
        crawlerItems.add(CrawlerItem(requestItem, listener))
    }

    /**
     * Keeps the arguments of a deferred call until flushPendingRequests replays it.
     */
    private inner class CrawlerItem(val requestItem: CrawlerRequestItem, val listener: ICrawlerListenerAIDL.Stub?)

    private inner class CrawlerScriptItem(
        val requestId: Int,
        val listener: ICrawlerScriptListenerAIDL.Stub?,
        val priority: Int
    )

    companion object {
        const val TAG = "CrawlerInteractor"
    }
}
