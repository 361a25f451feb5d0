/*
 * Decides a local video's type code by looking it up in a video database, or else by analysing its
 * frames, and then stores the result. Each request gets its own new thread. That thread first
 * posts a start event with status 0, then posts status 1 with the type. Choices the user makes are
 * written to the same database under the file's absolute path, the same key that detection looks
 * up.
 */
package com.bravebex.video.services

import android.content.Context
import com.bravebex.database.VideoDatabaseHelper
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.services.network.IHostedHandler
import com.bravebex.video.services.events.VideoTypeDetectionRequestEvent
import com.bravebex.video.services.events.VideoTypeDetectionResultEvent
import com.bravebex.video.services.events.VideoTypeDetectionUserSelectionEvent
import com.bravebex.video.utils.FrameExtractor
import java.io.File

class LocalVideoTypeDetectionHandler(val eventBus: IEventBus, val context: Context) : IHostedHandler {
    private val videoDatabaseHelper: VideoDatabaseHelper = VideoDatabaseHelper(context)

    override fun requireRegisterSticky(): Boolean {
        return false
    }

    private fun detectVideoType(requestEvent: VideoTypeDetectionRequestEvent) {
        // Stays 0 if extraction fails, throws, or returns no result, and that 0 is then both
        // posted and stored.
        var mode: Int = 0
        var frameExtractor: FrameExtractor? = null

        var file: File? = null

        // check timing
        val startTime = System.currentTimeMillis()

        try {
            file = File(requestEvent.filePath)

            val fileAbsolutePath = file!!.absolutePath

            if (FdLog.isAvailable()) {
                FdLog.d(TAG, "filename: ${file.name}, width: ${requestEvent.width}, height: ${requestEvent.height}")
            }

            // Status 0 with no type is posted before any work, as a signal that detection has
            // begun.
            eventBus.post(VideoTypeDetectionResultEvent(0, null))

            try {
                val dbResult = videoDatabaseHelper.getVideoType(fileAbsolutePath)
                if (FdLog.isAvailable()) {
                    FdLog.d(TAG, "find video in db with type = $dbResult")
                }
                // find video file in db
                if (dbResult != null) {
                    eventBus.post(VideoTypeDetectionResultEvent(1, dbResult))
                    // Returning here still runs the finally block, which has nothing to close, but
                    // skips the final post and the database write below.
                    return
                }
            } catch (e: Exception) {
                // A failed database lookup only gets logged, and the code falls through to frame
                // analysis.
                FdLog.e(TAG, e)
            }

            frameExtractor = FrameExtractor(requestEvent.width, requestEvent.height)
            frameExtractor!!.open(file!!.absolutePath)

            val extractFramesStartTime = System.currentTimeMillis()
            val result = frameExtractor.detectStereoAndPanoramicModes()
            if (FdLog.isAvailable()) {
                FdLog.d(TAG, "extracted frames for " + (System.currentTimeMillis() - extractFramesStartTime) + " ms")
            }
            if (result != null) {

                FdLog.d(TAG, "video " + file!!.name + " " + result.panoramicString + " mode: " + result.modeString)

                // map the recognized stereo mode and panorama flag to a video type
                when (result.stereoMode) {
                    0 -> mode = if (result.isPanoramic) {
                        1
                    } else {
                        0
                    }
                    1 -> mode = if (result.isPanoramic) {
                        4
                    } else {
                        3
                    }
                    2 -> mode = if (result.isPanoramic) {
                        7
                    } else {
                        2
                    }
                    else -> mode = 0
                }
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        } finally {
            if (FdLog.isAvailable()) {
                // Elapsed time is logged in seconds, so 2500 ms shows as 2.5.
                FdLog.d(TAG, "consuming time = " + (System.currentTimeMillis() - startTime) / 1000f)
            }
            try {
                if (frameExtractor != null) {
                    frameExtractor.close()
                }
            } catch (e: Exception) {
                FdLog.e(TAG, e)
            }

        }

        // Reached after any exception, since every one is caught above.
        eventBus.post(VideoTypeDetectionResultEvent(1, mode))

        // file is set once the File is built, so even a fallback 0 gets stored unless the File
        // constructor itself failed.
        if (file != null) {
            val videoFileAbsolutePath = file.absolutePath
            videoDatabaseHelper.addVideo(videoFileAbsolutePath, mode)
        }
    }

    fun onEvent(requestEvent: VideoTypeDetectionRequestEvent) {
        // A new thread for each request, so detections of several videos can run at the same time.
        Thread { detectVideoType(requestEvent) }.start()
    }

    fun onEventBackgroundThread(event: VideoTypeDetectionUserSelectionEvent) {
        val absolutePath = File(event.filePath).absolutePath
        // Stores the user's chosen mode under the same absolute-path key that detectVideoType
        // reads.
        videoDatabaseHelper.addVideo(absolutePath, event.mode)
    }

    companion object {
        val TAG: String = LocalVideoTypeDetectionHandler::class.java.simpleName
    }
}
