/*
 * Makes the native VLC libraries available at runtime and reports their state through EventBus.
 * init stores the application context and calls checkNativeLibrary, which tries
 * LibVLC.loadLibraries under a lock and, on failure, downloads a zip into the workaround library
 * directory. Once the download finishes, unzipFiles extracts a fixed list of .so files, and
 * checkNativeLibrary runs again to load them. Download progress fills 0–80 of the bar and
 * extraction fills 80–100, and each change is posted as a VlcResultEvent. createLibVLC needs init
 * to have run first, because without a context it returns null.
 */
package org.videolan.libvlc

import android.annotation.SuppressLint
import android.content.Context
import android.os.StatFs
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.androidnetworking.interfaces.DownloadProgressListener
import com.bravebex.infrastructure.FdLog
import de.greenrobot.event.EventBus
import java.io.File
import java.util.ArrayList
import java.util.zip.ZipFile
import org.videolan.libvlc.util.VLCUtil

class LibrariesManager {
    companion object {
        private val LIB_ZIP_NAME = "bravebex_content.zip"
        /**
         * Labels the download request and is checked through isRequestRunning, so a repeated
         * checkNativeLibrary call does not start a parallel download.
         */
        private val LIB_DOWNLOADING_TAG = "vlc_library_tag"
        /**
         * Share of the 0–100 progress scale given to the download; extraction fills the remainder.
         */
        private val DOWNLOADING_THRESHOLD = 80
        private val BUFFSIZE = 4096
        private val TAG = "LibrariesManager"
        /**
         * Process-wide singleton created on first access; lazy is synchronized by default.
         */
        val instance by lazy {
            LibrariesManager()
        }
        /**
         * Guards the load attempt in checkNativeLibrary so two threads do not both call
         * loadLibraries.
         */
        private val lockObject = Object()
    }

    private val eventBus: EventBus

    /**
     * Makes init take effect once until dismiss resets it.
     */
    private var initialized = false
    var isNativeLibraryLoaded = false
        private set
    var libraryUrl: String = ""
    /**
     * Holds either a 0–100 percentage while loading or a result code; RESULT_SUCCESS is 101, so it
     * never collides with a percentage.
     */
    var libraryLoadingProgress = VlcResultEvent.RESULT_NONE
        private set

    init {
        this.eventBus = EventBus.getDefault()
        libraryLoadingProgress = VlcResultEvent.RESULT_NONE
    }

    /**
     * Application context, null before init and after dismiss; downloading and createLibVLC depend
     * on it.
     */
    private var context: Context? = null

    /**
     * Bounds value into [min, max], e.g. clamp(85, 0, 80) gives 80.
     */
    private fun clamp(value: Int, min: Int, max: Int): Int {
        return Math.max(min, Math.min(value, max))
    }

    /**
     * Starts nothing when libraryUrl is empty, when a request with the same tag is running, or
     * when no workaround directory is returned.
     */
    private fun downloadNativeLibrary() {
        FdLog.d(TAG, "downloadNativeLibrary")
        if (libraryUrl.length > 0 && !AndroidNetworking.isRequestRunning(LIB_DOWNLOADING_TAG)) {
            // Resets the bar to 0, posting a loading event unless progress is already 0.
            onVlcProgressChanged(0)
            val workaroundLibDir = getWorkaroundLibDir(context)
            if (workaroundLibDir != null) {
                AndroidNetworking.download(libraryUrl, workaroundLibDir.absolutePath, LIB_ZIP_NAME)
                        .setTag(LIB_DOWNLOADING_TAG)
                        .setPriority(Priority.MEDIUM)
                        .setPercentageThresholdForCancelling(99)
                        .build()
                        .setDownloadProgressListener(object : DownloadProgressListener {
                            override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
                                // Multiplies before dividing to keep integer precision: 5 MB of 10
                                // MB gives 5*80/10 = 40, and clamp caps the result at 80.
                                val progress = clamp((bytesDownloaded * DOWNLOADING_THRESHOLD / totalBytes).toInt(), 0, DOWNLOADING_THRESHOLD)
                                onVlcProgressChanged(progress)
                            }
                        })
                        .startDownload(object : DownloadListener {
                            override fun onDownloadComplete() {
                                FdLog.d(TAG, "onDownloadComplete")
                                val zip = File(workaroundLibDir, LIB_ZIP_NAME)

                                // Re-checks the directory with the current context before
                                // extracting, since dismiss may have cleared it during the
                                // download.
                                if (getWorkaroundLibDir(context) != null) {

                                    val fileList =
                                            arrayOf("libanw.10.so", "libanw.13.so", "libanw.14.so", "libanw.18.so", "libanw.21.so", "libc++_shared.so",
                                                    "libiomx.10.so", "libiomx.13.so", "libiomx.14.so", "libvlcjni.so", "libvlc.so")
                                    val zipFileItemsList = ArrayList<FileItem>(fileList.size)
                                    fileList.forEachIndexed { index, file ->
                                        // unzipping continues the bar from where the download ended (80) up to 100
                                        val unzipShare = 100 - DOWNLOADING_THRESHOLD
                                        // Splits 80–100 by index with integer division: with 11
                                        // files, file 0 gets 80–81, file 1 gets 81–83, and the
                                        // last gets 98–100.
                                        zipFileItemsList.add(FileItem(workaroundLibDir, file, DOWNLOADING_THRESHOLD + index * unzipShare / fileList.size,
                                                DOWNLOADING_THRESHOLD + (index + 1) * unzipShare / fileList.size, true))
                                    }

                                    // On success the zip is removed and loading is retried; a
                                    // space failure has already posted its own event, so it is not
                                    // overwritten by a network failure.
                                    if (unzipFiles(zip, zipFileItemsList)) {
                                        zip.delete()
                                        checkNativeLibrary()
                                    } else if (libraryLoadingProgress != VlcResultEvent.RESULT_ERROR_NOT_ENOUGH_SPACE) {
                                        onDownloadFailed()
                                    }
                                } else {
                                    onDownloadFailed()
                                }
                            }

                            // Every download error is reported as RESULT_ERROR_NETWORK.
                            override fun onError(error: ANError) {
                                onDownloadFailed()
                            }
                        })
            }
        }
    }

    private fun getWorkaroundLibDir(context: Context?): File? {
        return LibVLC.getWorkaroundLibDir(context)
    }

    /**
     * Records the network error as the current state and posts a failed event whose value defaults
     * to 0.
     */
    internal fun onDownloadFailed() {
        libraryLoadingProgress = VlcResultEvent.RESULT_ERROR_NETWORK
        eventBus.post(VlcResultEvent(VlcResultEvent.STATUS_FAILED))
    }

    private fun onNotEnoughSpace() {
        libraryLoadingProgress = VlcResultEvent.RESULT_ERROR_NOT_ENOUGH_SPACE
        eventBus.post(VlcResultEvent(VlcResultEvent.STATUS_FAILED, VlcResultEvent.RESULT_ERROR_NOT_ENOUGH_SPACE))
    }

    private fun onVlcLoaded() {
        libraryLoadingProgress = VlcResultEvent.RESULT_SUCCESS
        eventBus.post(VlcResultEvent(VlcResultEvent.STATUS_LOADED))
    }

    /**
     * Posts only on change, so repeated equal percentages from small buffer reads do not flood the
     * bus.
     */
    private fun onVlcProgressChanged(progress: Int) {
        if (libraryLoadingProgress != progress) {
            libraryLoadingProgress = progress
            eventBus.post(VlcResultEvent(VlcResultEvent.STATUS_LOADING, progress))
        }
    }

    @SuppressLint("SetWorldReadable")
    internal fun unzipFiles(source: File, fileList: List<FileItem>): Boolean {
        try {
            val zipFile = ZipFile(source)
            fileList.forEach { fileItem ->
                val file = fileItem.fileName
                // Zero when the item's range is empty, which turns off per-chunk progress for that
                // item.
                val progressDelta = Math.max(0, fileItem.endProgress - fileItem.startProgress)
                val zipEntry = zipFile.getEntry(file) ?: return@forEach
                if (!fileItem.destinationPath.exists()) {
                    fileItem.destinationPath.mkdirs()
                }
                val fileToSave = File(fileItem.destinationPath, File(file).name)
                // At least 1, so the progress division never divides by zero; an unknown entry
                // size of -1 becomes 1.
                val totalBytes = Math.max(1L, zipEntry.size)

                // Stays -1 if StatFs throws, and the range check below treats that as enough
                // space.
                var availableSize: Long = -1
                try {
                    val stat = StatFs(fileItem.destinationPath.getPath())
                    availableSize = stat.freeBytes
                } catch (e: java.lang.Exception) {
                    FdLog.e(TAG, e)
                }

                // Fails only when free space is known and smaller than the entry, e.g. 3 MB free
                // for a 4 MB entry.
                if (availableSize in 0 until totalBytes) {
                    onNotEnoughSpace()
                    return false
                }

                fileToSave.delete()
                fileToSave.outputStream().use { output ->
                    zipFile.getInputStream(zipEntry).use { input ->
                        var bytesWritten: Long = 0
                        val buffer = ByteArray(BUFFSIZE)
                        while (true) {
                            val len = input.read(buffer)
                            if (len < 0) {
                                break
                            }
                            output.write(buffer, 0, len)

                            if (progressDelta > 0) {
                                bytesWritten += len.toLong()

                                // Maps bytes written into the item's range: for range 81–83 with
                                // half the entry written, 81 + 2*1/2 gives 82.
                                val progress = fileItem.startProgress + clamp((progressDelta * bytesWritten / totalBytes).toInt(), 0, progressDelta)

                                onVlcProgressChanged(progress)
                            }
                        }

                        // Finishes on endProgress even when per-chunk progress was off or the
                        // entry size was unknown.
                        onVlcProgressChanged(fileItem.endProgress)
                    }
                }

                // Readable by all users, executable by all users only for library items, and
                // writable by the owner.
                fileToSave.setReadable(true, false)
                fileToSave.setExecutable(fileItem.library, false)
                fileToSave.setWritable(true)
            }

            return true
        } catch (e: java.lang.Exception) {
            FdLog.e(TAG, e)
        }

        return false
    }

    @SuppressLint("UnsafeDynamicallyLoadedCode")
    fun checkNativeLibrary(): Boolean {
        // The lock covers only the load attempt; the download below runs outside it.
        synchronized(lockObject) {
            if (!isNativeLibraryLoaded) {
                try {
                    // Errors such as a failed native link and exceptions are logged and fall
                    // through to the download path.
                    if (LibVLC.loadLibraries(context)) {
                        isNativeLibraryLoaded = true
                        onVlcLoaded()
                        FdLog.d(TAG, "checkNativeLibrary from filesystem success")
                    }
                } catch (ignored: Error) {
                    FdLog.e(TAG, ignored)
                } catch (ignored: Exception) {
                    FdLog.e(TAG, ignored)
                }
            }
        }

        // Every unsuccessful load reaches downloadNativeLibrary, whose own guards decide whether a
        // request actually starts.
        if (!isNativeLibraryLoaded) {
            downloadNativeLibrary()
        }

        return isNativeLibraryLoaded
    }

    @JvmOverloads
    fun createLibVLC(options: List<String>? = null): LibVLC? {
        val context = context
        if (context != null && (isNativeLibraryLoaded || checkNativeLibrary())) {
            if (!VLCUtil.hasCompatibleCPU(context)) {
                return null
            }
            val instance = LibVLC()
            if (instance.init(context, options)) {
                return instance
            }
        }

        return null
    }

    /**
     * Always clears the context; initialized is reset only if it was set, so init can run again.
     */
    fun dismiss() {
        context = null
        if (!initialized) {
            return
        }

        initialized = false
    }

    /**
     * Stores the application context rather than the caller's, so no Activity is held by the
     * singleton.
     */
    fun init(context: Context) {
        if (initialized) {
            return
        }

        initialized = true
        this.context = context.applicationContext

        checkNativeLibrary()
    }

    /**
     * One zip entry to extract: its target directory, its progress range and whether it gets the
     * executable bit.
     */
    inner class FileItem(val destinationPath: File, val fileName: String, val startProgress: Int, val endProgress: Int, val library: Boolean)
}
