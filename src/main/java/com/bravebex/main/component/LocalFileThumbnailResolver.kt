/*
 * Turns asynchronous video metadata lookups into per-file thumbnail callbacks. After init
 * registers the resolver on the event bus, resolveThumbnailForFile posts a numbered metadata
 * request and stores the callback under the file's path. When a LocalVideoMetadataLoadedEvent
 * arrives, onEvent takes that path's callback and passes it the thumbnail path, and close
 * unregisters the resolver. The callback map and the request counter are both guarded by locking
 * the map.
 */
package com.bravebex.main.component

import com.bravebex.video.services.data.LocalVideoFileData
import com.bravebex.video.services.events.GetVideoMetadataRequestEvent
import com.bravebex.video.services.events.LocalVideoMetadataLoadedEvent
import de.greenrobot.event.EventBus
import java.io.Closeable

class LocalFileThumbnailResolver(val eventBus: EventBus) : Closeable {
    private val thumbnailCallbacks = HashMap<String, ((String) -> Unit)>()
    private var requestCounter = 0

    fun onEvent(event: LocalVideoMetadataLoadedEvent) {
        // Removing the entry under the lock means a stored callback can be taken only once; an
        // event for a path with no pending callback yields null and is ignored.
        val callback = synchronized(thumbnailCallbacks) { thumbnailCallbacks.remove(event.pathToMedia) }
        callback?.invoke(event.data.pathToTumbnail)
    }

    override fun close() {
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
    }

    fun init() {
        eventBus.register(this)
    }

    fun resolveThumbnailForFile(videoFileData: LocalVideoFileData, callback: ((String) -> Unit)) {
        synchronized(thumbnailCallbacks) {
            requestCounter++
            val getVideoRequestEvent = GetVideoMetadataRequestEvent(
                    requestCounter, videoFileData.path)
            eventBus.post(getVideoRequestEvent)

            if (thumbnailCallbacks.containsKey(videoFileData.path)) {
                // Chain the new callback after the one already waiting for this file
                val previous: ((String) -> Unit)? = thumbnailCallbacks[videoFileData.path]
                // For example, two requests for one file before any reply leave one combined
                // entry, so the first callback runs and then the second, both with the same
                // thumbnail path.
                thumbnailCallbacks[videoFileData.path] = { s ->
                    previous?.invoke(s)
                    callback(s)
                }
            } else {
                thumbnailCallbacks[videoFileData.path] = callback
            }
        }
    }

}
