/*
 * Exposes one file download as a Flow of DownloadData progress items, built on the Fast Android
 * Networking library. SharedPreferences records, per tag, which filename last finished
 * downloading. downloadFile rejects an empty URL, skips work when isLibraryFileExists accepts the
 * file on disk, and otherwise clears the mark and starts a request. Progress callbacks feed the
 * flow, completion writes the mark and closes it, and an error emits one error item and cancels
 * the flow. When the collector stops, the request is cancelled by its URL tag.
 */
package com.bravebex.application.loading

import android.content.SharedPreferences
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.androidnetworking.interfaces.DownloadProgressListener
import com.bravebex.android_core.Logger
import com.bravebex.android_core.error.ErrorType
import java.io.File
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class NetworkLoader(private val shared: SharedPreferences) {
    companion object {
        const val PERCENTAGE_THRESHOLD_FOR_CANCELLING = 99

        /**
         * Byte count a file must exceed to count as already downloaded, so a completed file of
         * 10,000,000 bytes or fewer is downloaded again on the next call.
         */
        const val FILE_MIN_SIZE = 10_000_000
    }

    /**
     * Each collection runs the whole sequence again. The flow ends normally on a skip, a duplicate
     * request or completion, and ends with a cancellation cause on an empty URL or a network
     * error.
     */
    fun downloadFile(info: DownloadedFileInfo): Flow<DownloadData> {
        return callbackFlow {
            if (info.url.isEmpty()) {
                Logger.d("Internal error. URL is empty: $info")
                // An empty URL yields one item with zero byte counts and ErrorType.UrlEmpty, and
                // the flow is then cancelled with an IllegalArgumentException cause.
                trySend(
                    DownloadData(
                        info,
                        0L,
                        0L,
                        ErrorType.UrlEmpty
                    )
                )
                cancel("URL is empty.", IllegalArgumentException())
                return@callbackFlow
            }
            if (isLibraryFileExists(info)) {
                Logger.d("File '${info.filename}' exists. Skip downloading.")
                // Reporting 1 of 1 bytes presents the existing file as fully done to a progress
                // display.
                trySend(
                    DownloadData(
                        info,
                        1L,
                        1L
                    )
                )
                close()
                return@callbackFlow
            }
            // The mark is cleared before a new download starts, so an interrupted download cannot
            // leave a mark next to a partial file.
            removeDownloadState(info)
            // A request already running for the same URL makes this flow close without emitting
            // anything, so progress arrives only through the flow that started that request.
            if (AndroidNetworking.isRequestRunning(info.url)) {
                Logger.d("URL [${info.url}] already downloading.")
                close()
                return@callbackFlow
            }
            val downloadProgressListener = DownloadProgressListener { bytesDownloaded, totalBytes ->
                trySend(
                    DownloadData(
                        info,
                        bytesDownloaded,
                        totalBytes
                    )
                )
            }
            val downloadListener = object : DownloadListener {
                override fun onDownloadComplete() {
                    // The mark is written only here, so isLibraryFileExists accepts a file only
                    // after a download has finished.
                    saveDownloadState(info)
                    close()
                }

                override fun onError(anError: ANError?) {
                    Logger.d("onError: URL '${info.url}'. ${anError?.errorDetail}")
                    removeDownloadState(info)
                    // This check skips the error item when the flow is already closed, for example
                    // after the collector stopped.
                    if (!isClosedForSend) {
                        trySend(
                            DownloadData(
                                info,
                                downloadedByte = 0L,
                                totalByte = 0L,
                                errorType = ErrorType.getById(anError?.errorCode)
                            )
                        )
                    }
                    // The ANError becomes the cancellation cause, so the flow ends exceptionally
                    // with the library error.
                    cancel("'${info.url}' ${anError?.errorDetail}", anError)
                }
            }
            val url = info.url
            // The file is saved under destination with filename, which is the same path that
            // isLibraryFileExists checks.
            AndroidNetworking.download(info.url, info.destination.absolutePath, info.filename)
                .setTag(url)
                .setPercentageThresholdForCancelling(PERCENTAGE_THRESHOLD_FOR_CANCELLING)
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener(downloadProgressListener)
                .startDownload(downloadListener)

            // The request is tagged with its URL, so it can be cancelled by that tag
            awaitClose { AndroidNetworking.cancel(url) }
        }
    }

    private fun isLibraryFileExists(info: DownloadedFileInfo): Boolean {
        // Every check must hold. For example, a readable 12,000,000-byte file whose preference
        // entry holds a different filename still counts as missing.
        val file = File(info.destination, info.filename)
        return file.exists()
            && file.isFile
            && file.canRead()
            && file.length() > FILE_MIN_SIZE
            && shared.getString(info.sharedPreferencesTag, null) == info.filename
    }

    private fun saveDownloadState(info: DownloadedFileInfo) {
        shared.edit().putString(info.sharedPreferencesTag, info.filename).apply()
    }

    private fun removeDownloadState(info: DownloadedFileInfo) {
        shared.edit().remove(info.sharedPreferencesTag).apply()
    }
}
