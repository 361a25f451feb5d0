/*
 * Scans the device's video folders and loads per-file video metadata, both off the calling thread,
 * and reports results through the event bus. A FindLocalVideosRequestEvent runs a folder scan on a
 * single-thread executor, so scans run one after another. The scan sends each file through
 * VideoMetadataReader.canReadMetadata and answers with one LocalVideosFoundResultEvent.
 * GetVideoMetadataRequestEvents run on a cached pool, so several reads can run at once, each
 * posting its own LocalVideoMetadataLoadedEvent.
 */
package com.bravebex.video.services

import android.content.Context
import com.bravebex.executeSafe
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.services.network.IHostedHandler
import com.bravebex.local_video.components.LocalFolderList
import com.bravebex.video.components.VideoMetadataReader
import com.bravebex.video.services.data.LocalVideoFileData
import com.bravebex.video.services.events.FindLocalVideosRequestEvent
import com.bravebex.video.services.events.GetVideoMetadataRequestEvent
import com.bravebex.video.services.events.LocalVideoMetadataLoadedEvent
import com.bravebex.video.services.events.LocalVideosFoundResultEvent
import java.io.File
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class LocalVideoSearchHandler(val eventBus: IEventBus, val context: Context) : IHostedHandler {
    /**
     * One thread, so a scan and the files and keys collections it builds are never shared with
     * another scan.
     */
    private val scanExecutor: ExecutorService = Executors.newFixedThreadPool(1)
    /**
     * A cached pool makes threads as needed, so slow metadata reads for different files do not
     * wait on each other.
     */
    private val metadataLoadExecutor: ExecutorService = Executors.newCachedThreadPool()
    private val metadataReader: VideoMetadataReader = VideoMetadataReader(context)

    override fun requireRegisterSticky(): Boolean {
        return false
    }

    fun onEvent(requestEvent: FindLocalVideosRequestEvent) {
        scanExecutor.executeSafe {
            val files = ArrayList<LocalVideoFileData>(100)
            val folders = LocalFolderList.findDeviceFolders()
            val keys = mutableSetOf<String>()

            for (folder in folders) {
                val dir = File(folder)
                // Only the folder's direct entries are checked, not its subfolders; listFiles
                // gives null for a missing or unreadable folder, which is then skipped.
                val listFiles = dir.listFiles()
                if (listFiles != null) {
                    for (file in listFiles) {
                        // skip duplicates by size, modification time and name
                        val key = String.format(Locale.ENGLISH, "%d:%d:%s",
                                file.length(), file.lastModified(), file.name)
                        // For example, a 2048-byte clip.mp4 modified at 5 that shows up in two
                        // folders gives the same key "2048:5:clip.mp4" both times, so only the
                        // first copy is kept.
                        if (!keys.contains(key)) {
                            // The key is stored before the video check, so later copies of a
                            // non-video file are also skipped without being checked again.
                            keys.add(key)
                            if (metadataReader.canReadMetadata(file)) {
                                files.add(LocalVideoFileData(file.absolutePath, file.parentFile!!.absolutePath))
                            }
                        }
                    }
                }
            }

            val len = files.size
            FdLog.d(TAG, "Local videos found ($len)")
            // The original request travels with the result, so the receiver can tell which request
            // it answers; an empty list is still posted.
            eventBus.post(LocalVideosFoundResultEvent(requestEvent, files))
        }
    }

    fun onEvent(requestEvent: GetVideoMetadataRequestEvent) {
        metadataLoadExecutor.executeSafe {
            val file = File(requestEvent.mediaPath)

            val metadata = metadataReader.readMetadata(file,
                requestEvent.thumbnailWidth,
                requestEvent.thumbnailHeight)
            // When no metadata can be read, nothing is posted, so the requester gets no reply for
            // that path.
            if (metadata != null) {
                eventBus.post(LocalVideoMetadataLoadedEvent(requestEvent.mediaPath, metadata))
            }
        }
    }

    companion object {
        val TAG: String = LocalVideoSearchHandler::class.java.simpleName
    }
}
