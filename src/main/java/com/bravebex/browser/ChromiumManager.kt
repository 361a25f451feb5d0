/*
 * Loads a native content library for a browser engine: first from the app's bundled libraries,
 * then from a private app directory, and if both fail it downloads a zip archive, extracts the
 * library and two data files, and tries again. Each progress step and outcome is posted as a
 * ChromiumResultEvent on the default EventBus, and libraryLoadingProgress keeps the last value
 * posted. init must run first. It stores the application context that the directory lookups need
 * and decides whether this is a sandboxed process, where no download is ever attempted. Everything
 * goes through the single instance that the companion creates lazily.
 */
package com.bravebex.browser

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.os.StatFs
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.bravebex.browser.events.ChromiumResultEvent
import com.bravebex.infrastructure.FdLog
import de.greenrobot.event.EventBus
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipFile
import org.telrorio.base.CommandLine
import org.telrorio.base.ContextUtils
import org.telrorio.base.PathUtils
import org.telrorio.base.VideoInfoCallback
import org.telrorio.content.browser.ChildProcessCreationParams
import org.telrorio.content.browser.ContentVideoInfoCallback

class ChromiumManager {
    /**
     * Set by init and cleared by dismiss, so a repeated init is ignored until dismiss runs.
     */
    private var initialized = false
    /**
     * Holds the application context from init. It is null before init and after dismiss, and then
     * the file-based load and the download both find no directory and do nothing.
     */
    private var context: Context? = null
    private val eventBus = EventBus.getDefault()
    private var videoInfoCallback: VideoInfoCallback? = null

    /**
     * Empty by default, which turns off downloading.
     */
    var chromiumLibraryUrl = ""
    var isIsolatedProcess = false
    var isNativeLibraryLoaded = false
        private set

    var subscriptionStatus = SUB_STATE_SUBSCRIBED

    /**
     * Starts at -1 before any attempt. Download and extraction set 0 to 100, 101 means loaded, -2
     * means failed and -3 means there was not enough storage.
     */
    var libraryLoadingProgress = -1
        private set

    /**
     * If init has not run yet, context is null, so only the load from the bundled libraries can
     * succeed here.
     */
    fun attachBaseContext(context: Context) {
        checkNativeLibrary()
        if (!isIsolatedProcess) {
            ContextUtils.initApplicationContext(context)
            PathUtils.setPrivateDataDirectorySuffix("content_shell")
            CommandLine.init(null)
        }
    }

    @SuppressLint("UnsafeDynamicallyLoadedCode")
    fun checkNativeLibrary(): Boolean {
        // LOCK lives in the companion, so concurrent calls cannot load the library twice. This
        // includes the retry from the download callback.
        synchronized(LOCK) {
            if (!isNativeLibraryLoaded) {
                FdLog.d(TAG, "checkNativeLibrary... isIsolatedProcess: $isIsolatedProcess")

                try {
                    // A failure is expected when the library is not bundled with the app, so any
                    // Throwable is swallowed and the file-based attempt follows.
                    System.loadLibrary(NATIVE_LIBRARY_NAME)
                    isNativeLibraryLoaded = true
                    notifyLibraryLoaded()

                    FdLog.d(TAG, "checkNativeLibrary success")
                } catch (e: Throwable) {
                    // ignore
                }
            }
            // Second attempt: a copy downloaded earlier into the private lib_dir.
            if (!isNativeLibraryLoaded) {
                try {
                    val nativeLibraryFile = getNativeLibraryFile(context)
                    nativeLibraryFile?.let { file ->
                        if (file.exists()) {
                            System.load(file.absolutePath)
                            isNativeLibraryLoaded = true
                            notifyLibraryLoaded()

                            FdLog.d(TAG, "checkNativeLibrary from filesystem success")
                        }
                    } ?: FdLog.d(TAG, "checfilesDir is null")
                } catch (e: Error) {
                    FdLog.e(TAG, e)
                } catch (e: Exception) {
                    FdLog.e(TAG, e)
                }
            }
        }

        // The download starts outside the lock and returns at once. Loading is retried from its
        // completion callback, so this call still returns false.
        if (!isNativeLibraryLoaded) {
            downloadNativeLibrary()
        }

        return isNativeLibraryLoaded
    }

    private fun downloadNativeLibrary() {
        // Skips the download in a sandboxed process, when no URL is set, or while a request with
        // the same tag is still running.
        if (isIsolatedProcess || chromiumLibraryUrl.isEmpty() ||
                AndroidNetworking.isRequestRunning(CHROMIUM_LIBRARY_TAG)) {
            return
        }
        publishLoadingProgress(0)

        // If the library file already exists here but failed to load, nothing is downloaded and
        // progress stays at 0.
        getLibraryDirectory(context)?.let { libDirectory ->
            if (!File(libDirectory, libraryFileName).exists()) {
                // The download covers progress 0 to 80. Example: 5 MB of 20 MB gives 80*5/20 = 20.
                // The product is a Long, and clamp keeps the result within 0 to 80.
                AndroidNetworking.download(chromiumLibraryUrl, libDirectory.absolutePath, LIBRARY_ARCHIVE_NAME)
                        .setTag(CHROMIUM_LIBRARY_TAG)
                        .setPriority(Priority.MEDIUM)
                        .setPercentageThresholdForCancelling(99)
                        .build()
                        .setDownloadProgressListener { bytesDownloaded, totalBytes ->
                            publishLoadingProgress(clamp((80 * bytesDownloaded / totalBytes).toInt(), 0, 80))
                        }
                        .startDownload(object : DownloadListener {
                            override fun onDownloadComplete() {
                                FdLog.d(TAG, "onDownloadComplete")

                                val archiveFile = File(libDirectory, LIBRARY_ARCHIVE_NAME)
                                val dataDirectory = File(PathUtils.getDataDirectory())
                                // Each item gets its own slice of the remaining 80 to 100
                                // progress, and only the library is marked executable. Entry paths
                                // inside the archive are cut down to their file names when
                                // written.
                                val fileList = arrayOf(
                                        FileItem(libDirectory, libraryFileName, 80, 90, true),
                                        FileItem(File(dataDirectory, "paks"), "assets/content_shell.pak", 90, 95, false),
                                        FileItem(dataDirectory, "assets/icudtl.dat", 95, 100, false)
                                                      )
                                // The archive is deleted only after a successful extraction. The
                                // recursive checkNativeLibrary then loads the new file from
                                // lib_dir.
                                if (extractItems(archiveFile, fileList)) {
                                    archiveFile.delete()
                                    checkNativeLibrary()
                                } else {
                                    notifyLoadFailed()
                                }
                            }

                            override fun onError(anError: ANError?) {
                                notifyLoadFailed()
                            }
                        })
            }
        }
    }

    private fun getNativeLibraryFile(context: Context?): File? {
        return getLibraryDirectory(context)?.let {
            File(it, libraryFileName)
        }
    }

    private fun getLibraryDirectory(context: Context?): File? {
        return context?.getDir("lib_dir", Context.MODE_PRIVATE)
    }

    /**
     * 101 is above every download or extraction value, so it marks completion without clashing
     * with them.
     */
    private fun notifyLibraryLoaded() {
        libraryLoadingProgress = 101
        registerVideoCallback()
        eventBus.post(ChromiumResultEvent(1))
    }

    internal fun notifyLoadFailed() {
        libraryLoadingProgress = -2
        eventBus.post(ChromiumResultEvent(4))
    }

    private fun notifyStorageError() {
        libraryLoadingProgress = -3
        eventBus.post(ChromiumResultEvent(4, null, -3))
    }

    /**
     * Registers only once. If registration throws, the field is reset so a later load can try
     * again. Both callbacks forward to the ContentVideoInfoCallback singleton.
     */
    private fun registerVideoCallback() {
        if (videoInfoCallback == null) {
            videoInfoCallback = object : VideoInfoCallback() {
                override fun onMetaInfoReceived(meta: String) {
                    ContentVideoInfoCallback.getInstance().onMetaInfoCallback(meta)
                }

                override fun onStreamLinkReceived(streamLink: String) {
                    ContentVideoInfoCallback.getInstance().onSourceUrlCallback(streamLink)
                }
            }

            try {
                videoInfoCallback?.registerCallback()
            } catch (e: Exception) {
                FdLog.e(TAG, "Unable to registerCallback: %s", e)
                videoInfoCallback = null
            }
        }
    }

    /**
     * A process counts as isolated when its name contains ":sandboxed_process". A
     * SecurityException during the lookup also counts as isolated, while other exceptions leave
     * the result false.
     */
    fun checkProcessIsolation(context: Context): Boolean {
        var result = false
        try {
            val processName = findCurrentProcessName(context)
            FdLog.d(TAG, "processName: $processName")
            result = processName?.contains(":sandboxed_process") ?: false
        } catch (e: SecurityException) {
            result = true
        } catch (e: Exception) {
        }
        isIsolatedProcess = result
        return isIsolatedProcess
    }

    /**
     * Finds this pid among the running app processes. Returns null when the ActivityManager or the
     * process list is missing, or when no entry matches.
     */
    private fun findCurrentProcessName(context: Context): String? {
        val pid = Process.myPid()
        var processName: String? = null
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        if (manager != null) {
            val processes = manager.runningAppProcesses ?: return null
            processName = processes.filter { it.pid == pid }.firstOrNull()?.processName
        }
        return processName
    }

    /**
     * Drops the context even when init never ran.
     */
    fun dismiss() {
        context = null
        if (!initialized) {
            return
        }

        initialized = false
    }

    fun init(context: Context) {
        if (initialized) {
            return
        }

        initialized = true
        // Keeps the application context rather than the caller's, so this long-lived singleton
        // does not hold on to a shorter-lived context.
        this.context = context.applicationContext

        checkProcessIsolation(context)
        FdLog.d(TAG, "Process: ${Process.myPid()} isolatedProcess: $isIsolatedProcess")

        // Registered before the library check, using this app's package name.
        ChildProcessCreationParams.registerDefault(
                ChildProcessCreationParams(context.packageName, false, 2, false))

        checkNativeLibrary()
    }

    private fun clamp(value: Int, min: Int, max: Int): Int {
        return Math.max(min, Math.min(value, max))
    }

    @SuppressLint("SetWorldReadable")
    internal fun extractItems(sourceArchive: File, itemList: Array<FileItem>): Boolean {
        try {
            val zipFile = ZipFile(sourceArchive)
            for (item in itemList) {
                val itemFileName = item.fileName
                // The item's share of progress, never below 0. When it is 0, only the final
                // endProgress is posted.
                val itemSize = item.endProgress - item.startProgress
                val size = 0.coerceAtLeast(itemSize)
                val entry = zipFile.getEntry(itemFileName)
                if (entry != null) {
                    if (!item.destinationPath.exists()) {
                        item.destinationPath.mkdirs()
                    }
                    val destinationFile = File(item.destinationPath, File(itemFileName).name)
                    // At least 1, so the progress division never divides by zero, even when the
                    // entry size is unknown.
                    val entryLength = Math.max(1, entry.size)
                    // A value of -1 means free space is unknown, and the space check is then
                    // skipped.
                    var bytesFree: Long = 0
                    try {
                        val stat = StatFs(item.destinationPath.path)
                        bytesFree = stat.freeBytes
                    } catch (e: Exception) {
                        FdLog.e(TAG, e)
                        bytesFree = -1
                    }

                    if (bytesFree >= 0L && entryLength > bytesFree) {
                        notifyStorageError()
                        return false
                    }
                    // Any existing file is removed first, so the new copy is written from scratch.
                    destinationFile.delete()
                    FileOutputStream(destinationFile).use { fileOutputStream ->
                        zipFile.getInputStream(entry).use { inputStream ->
                            var bytesRead = 0
                            val buffer = ByteArray(4096)

                            var position: Long = 0
                            while (true) {
                                bytesRead = inputStream.read(buffer)
                                if (bytesRead >= 0) {
                                    fileOutputStream.write(buffer, 0, bytesRead)
                                    if (size > 0) {
                                        position += bytesRead
                                        // Example: an item spanning 90 to 95 (size 5) with a
                                        // 1000-byte entry, at position 400: 90 + 5*400/1000 = 92.
                                        publishLoadingProgress(item.startProgress + clamp((size * position / entryLength).toInt(), 0, size))
                                    }
                                } else {
                                    break
                                }
                            }
                            publishLoadingProgress(item.endProgress)
                        }
                    }
                    // The file becomes readable by everyone, executable by everyone only for the
                    // library, and writable by the owner.
                    destinationFile.setReadable(true, false)
                    destinationFile.setExecutable(item.library, false)
                    destinationFile.setWritable(true)
                }
            }
            return true
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
        return false
    }

    /**
     * Posts only when the value changes, so many small reads that round to the same percent do not
     * flood the bus.
     */
    private fun publishLoadingProgress(progress: Int) {
        if (libraryLoadingProgress != progress) {
            libraryLoadingProgress = progress
            eventBus.post(ChromiumResultEvent(0, null, libraryLoadingProgress))
        }
    }

    /**
     * Describes one archive entry to extract: the directory it goes into, its path inside the
     * archive, the progress range it covers, and whether it is the executable library.
     */
    inner class FileItem(
            val destinationPath: File, val fileName: String, val startProgress: Int, val endProgress: Int, val library: Boolean)

    companion object {
        private const val TAG = "ChromiumManager"

        const val SUB_STATE_SUBSCRIBED = 2

        private val LOCK = Any()
        private const val CHROMIUM_LIBRARY_TAG = "chromium_library_tag"
        private const val NATIVE_LIBRARY_NAME = "bravebex_content"
        private const val LIBRARY_ARCHIVE_NAME = "bravebex_content.zip"

        /**
         * On Android this is "lib" + name + ".so". It is the file name both looked for and written
         * in lib_dir.
         */
        internal val libraryFileName = System.mapLibraryName(NATIVE_LIBRARY_NAME)

        /**
         * Kotlin's lazy is synchronized by default, so only one instance is ever created.
         */
        private val lazyInstance = lazy { ChromiumManager() }

        val instance: ChromiumManager
            get() = lazyInstance.value
    }
}
