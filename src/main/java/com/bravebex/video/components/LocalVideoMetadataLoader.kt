/*
 * Turns callback-style metadata requests into EventBus traffic. Each request posts a
 * GetVideoMetadataRequestEvent with a growing request number and the file path, and stores the
 * callback by path. A LocalVideoMetadataLoadedEvent for that path runs the stored callbacks and
 * removes them. init must register the loader before answers can arrive, and close unregisters it.
 */
package com.bravebex.video.components

import com.bravebex.video.services.data.LocalVideoFileData
import com.bravebex.video.services.data.LocalVideoFileMetadata
import com.bravebex.video.services.events.GetVideoMetadataRequestEvent
import com.bravebex.video.services.events.LocalVideoMetadataLoadedEvent
import de.greenrobot.event.EventBus
import java.io.Closeable

class LocalVideoMetadataLoader(val eventBus: EventBus) : Closeable {
    private val callbacks = hashMapOf<String, (LocalVideoFileMetadata) -> Unit>()
    private var requestCount = 0

    override fun close() {
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
    }

    fun init() {
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
    }

    /**
     * Every call posts a new request, even if one is already waiting for the same path. A second
     * callback for that path is chained after the earlier one, so a single answer runs both in the
     * order they were added.
     */
    fun loadMetadataForFile(videoFileData: LocalVideoFileData, callback: (LocalVideoFileMetadata) -> Unit) {
        synchronized(callbacks) {
            this.requestCount += 1

            eventBus.post(GetVideoMetadataRequestEvent(this.requestCount, videoFileData.path))

            if (callbacks.containsKey(videoFileData.path)) {
                val prevCallback = callbacks[videoFileData.path]

                // Chain with the callback already waiting for this path
                callbacks.put(videoFileData.path) {
                    prevCallback?.invoke(it)
                    callback.invoke(it)
                }
            } else {
                callbacks.put(videoFileData.path, callback)
            }
        }
    }

    /**
     * EventBus calls this by its method name. The callback runs after the lock is released, so it
     * may call loadMetadataForFile again.
     */
    fun onEvent(event: LocalVideoMetadataLoadedEvent) {
        // Entries are removed on delivery, so each chained callback runs once.
        // Events for unknown paths are ignored.
        synchronized(callbacks) { callbacks.remove(event.pathToMedia) }?.invoke(event.data)
    }
}
