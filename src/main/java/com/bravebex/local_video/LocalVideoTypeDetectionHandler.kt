/*
 * Detects a video file's type on a new thread with FrameExtractor and stores the serialized
 * RecognizerResult in resultArray. It then calls the listener's onResult on the main dispatcher,
 * after which the caller reads resultArray.
 */
package com.bravebex.local_video

import com.bravebex.android_core.Logger
import com.bravebex.android_core.UsedInUnity
import com.bravebex.local_video.data.nano.LocalVideo
import com.bravebex.local_video.utils.FrameExtractor
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@UsedInUnity
class LocalVideoTypeDetectionHandler {
    /**
     * Each successful call overwrites this; it stays empty until the first one.
     */
    var resultArray: ByteArray = ByteArray(0)

    fun recognize(filePath: String, listener: LocalVideoTypeDetectionResultListener) {
        //Starting new thread to recognize the video type in separated thread
        thread {
            val file = File(filePath);
            var frameExtractor: FrameExtractor? = null;
            try {
                frameExtractor = FrameExtractor();
                frameExtractor.open(file.absolutePath);
                val startTime = System.currentTimeMillis();
                val result: LocalVideo.RecognizerResult? = frameExtractor.detect();
                // A null result serializes to a zero-length array.
                resultArray = result.toByteArray();
                GlobalScope.launch(Dispatchers.Main) {
                    // In the main thread notify Unity that the result is ready.
                    listener.apply { onResult() }
                }
                Logger.d("extracted mode " + result + " for " + (System.currentTimeMillis() - startTime) + " ms");
            } catch (e: Exception) {
                // A failure is only logged, so onResult is not called and resultArray keeps its
                // old value.
                Logger.e(e);
            } finally {
                // This runs even on failure; it is null if the constructor threw.
                frameExtractor?.close();
            }
        }
    }
}
