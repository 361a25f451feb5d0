/*
 * Scans a set of device folders for video files and sends the results to a listener in two steps.
 * The first step runs on a new thread. It collects the files the metadata reader accepts, drops
 * duplicates, and gives each one placeholder metadata. It then serializes the whole list into
 * folderData and calls onGetDataFolder on the main dispatcher. The second step, requestMetadata,
 * walks the same shared localVideoFiles list on the IO dispatcher and reads real metadata for each
 * file. It sends one record at a time through onUpdateFilesInfo, so it belongs after the first
 * callback.
 */
package com.bravebex.local_video

import com.bravebex.android_core.UsedInUnity
import com.bravebex.application.ApplicationConfiguration
import com.bravebex.local_video.components.LocalFolderList
import com.bravebex.local_video.components.VideoMetadataReader
import com.bravebex.local_video.data.nano.LocalVideo
import com.google.protobuf.nano.CodedOutputByteBufferNano
import java.io.File
import java.util.HashSet
import java.util.Locale
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@UsedInUnity
class LocalVideoSearchHandler() {
    /**
     * The reader is built on first use from the application context, and that first use is usually
     * the scan thread.
     */
    private val reader: VideoMetadataReader by lazy { VideoMetadataReader(ApplicationConfiguration.context) }
    /**
     * These are the records from the latest scan, which requestMetadata also reads; each scan
     * swaps in a new list rather than clearing this one.
     */
    private var localVideoFiles: ArrayList<LocalVideo.LocalVideoFileData> =
        arrayListOf<LocalVideo.LocalVideoFileData>().apply { ensureCapacity(100) }
    /**
     * Holds the serialized list from the last finished scan; it is empty before any scan and after
     * clearFolderData.
     */
    private var folderData: ByteArray = ByteArray(0)
    /**
     * This stays null with the no-argument constructor, and then every callback is skipped.
     */
    private var listener: LocalVideoSearchResultListener? = null
    constructor(listener: LocalVideoSearchResultListener) : this() {
        this.listener = listener
    }

    /**
     * Returns the stored array itself, which is meant to be read after onGetDataFolder.
     */
    fun getFolderData(): ByteArray {
        return folderData
    }

    fun clearFolderData() {
        folderData = ByteArray(0)
    }

    /**
     * Returns at once; the result arrives later through onGetDataFolder and getFolderData.
     */
    fun findLocalVideosRequestEvent(pathToThumbnails: String) {
        //Starting new thread to search in separated thread
        thread {
            //Clearing list of video
            localVideoFiles =
                arrayListOf<LocalVideo.LocalVideoFileData>().apply { ensureCapacity(100) }
            val folderList: List<String> = LocalFolderList.findDeviceFolders()
            folderList.apply {
                // The seen-keys set spans all folders, so a file found in two folders is listed
                // once.
                val existsFiles = HashSet<String>()
                for (value in this) {
                    // listFiles gives null for a folder that is not a directory or cannot be read,
                    // and such a folder is skipped.
                    val folderFiles = File(value).listFiles()
                    folderFiles?.apply {
                        for (file in this) {
                            // The key is size, modification time and name. For example, a
                            // 2048-byte file modified at 1000 and named a.mp4 gives
                            // "2048:1000:a.mp4".
                            val filename =
                                String.format(Locale.ENGLISH, "%d:%d:%s", file.length(), file.lastModified(), file.name)
                            // The key is recorded before the reader check, so a rejected file is
                            // not checked again.
                            if (!existsFiles.contains(filename)) {
                                existsFiles.add(filename)
                                if (reader.canReadMetadata(file)) {
                                    val localVideoFileData = LocalVideo.LocalVideoFileData()
                                    localVideoFileData.path = file.absolutePath ?: ""
                                    localVideoFileData.folder = file.parentFile?.absolutePath ?: ""
                                    // Placeholder metadata uses the file name as title, an empty
                                    // thumbnail and duration 0; requestMetadata fills in the real
                                    // values.
                                    localVideoFileData.metadata = LocalVideo.LocalVideoFileMetadata()
                                    localVideoFileData.metadata.title = file.name
                                    localVideoFileData.metadata.pathToTumbnail = ""
                                    localVideoFileData.metadata.duration = 0
                                    localVideoFiles.add(localVideoFileData)
                                }
                            }
                        }
                    }
                }
            }
            val localVideoFileDataList = LocalVideo.LocalVideoFileDataList()
            localVideoFileDataList.list = localVideoFiles.toTypedArray()
            // The buffer is sized exactly to serializedSize, which writeTo then fills.
            folderData = ByteArray(localVideoFileDataList.serializedSize)
            localVideoFileDataList.writeTo(CodedOutputByteBufferNano.newInstance(folderData))
            // The callback is posted only after folderData is assigned, so the listener can read
            // it.
            GlobalScope.launch(Dispatchers.Main) {
                listener?.apply { onGetDataFolder() }
            }
        }
    }

    fun requestMetadata() {
        //Launching a coroutine on the IO dispatcher to get metadata about found video files
        GlobalScope.launch(Dispatchers.IO) {
            for (localVideoFile in localVideoFiles) {
                // A null result, meaning the read failed, skips the file with no callback.
                getVideoMetadataRequestEvent(localVideoFile.path)?.apply {
                    localVideoFile.metadata = this
                    val localVideoFileDataList = LocalVideo.LocalVideoFileDataList()
                    // Each update is a one-element LocalVideoFileDataList, the same message type
                    // as folderData.
                    localVideoFileDataList.list = arrayListOf(localVideoFile).toTypedArray()
                    val metadata = ByteArray(localVideoFileDataList.serializedSize)
                    localVideoFileDataList.writeTo(CodedOutputByteBufferNano.newInstance(metadata))

                    // Waits for the main-thread callback before moving on to the next file.
                    withContext(Dispatchers.Main) {
                        // In the main thread send the updated information about this file to Unity.
                        listener?.apply { onUpdateFilesInfo(metadata) }
                    }
                }
            }
        }
    }

    /**
     * The thumbnail defaults to 512x288, and any exception is turned into null.
     */
    fun getVideoMetadataRequestEvent(
        mediaPath: String,
        thumbnailWidth: Int = 512,
        thumbnailHeight: Int = 288
    ): LocalVideo.LocalVideoFileMetadata? {
        try {
            val path = File(mediaPath)
            return reader.readMetadata(path, thumbnailWidth, thumbnailHeight)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Unlike the method above, this passes true as a fourth argument and lets exceptions through;
     * a null path makes File throw NullPointerException.
     */
    fun getVideoMetadataRequestEventSync(mediaPath: String?): LocalVideo.LocalVideoFileMetadata? {
        val path = File(mediaPath)
        return reader.readMetadata(path, 512, 288, true)
    }
}
