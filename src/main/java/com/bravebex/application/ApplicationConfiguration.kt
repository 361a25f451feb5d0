/*
 * Holds app-wide Android services, link constants and the GeckoView runtime, and drives the
 * download and unpacking of remote native libraries. initialize stores the context at once, then
 * fills the remaining service fields on a background IO coroutine and sets isInit when it is done.
 * downloadLibraries runs two downloads in parallel, merges them into one percentage, and publishes
 * that value on downloadBroadcastChannel. When the downloads end, onDownloadComplete publishes the
 * later states. After unpacking, onLibraryDownloaded points GeckoLoader at the library folder
 * before the libraries are loaded.
 */
package com.bravebex.application

import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Uri
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bravebex.android_core.Logger
import com.bravebex.android_core.error.ErrorData
import com.bravebex.android_core.error.ErrorType
import com.bravebex.application.loading.DownloadProgressState
import com.bravebex.application.loading.DownloadSummaryData
import com.bravebex.application.loading.IRemoteLibrariesInfo
import com.bravebex.application.loading.NetworkLoader
import com.bravebex.application.loading.RemoteLibrariesInfo
import com.bravebex.application.loading.ZipLoader
import com.bravebex.browser.CrashHandler
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import org.mozilla.gecko.mozglue.GeckoLoader
import org.mozilla.geckoview.GeckoRuntime
import org.mozilla.geckoview.GeckoRuntimeSettings

object ApplicationConfiguration {
    const val uriBaseHttp = "https://play.google.com/store/apps/details?id="
    const val uriBaseMarket = "market://details?id="
    const val urlBravebexForum = "https://www.reddit.com/r/examplebrowser/"
    const val urlTermsOfUse = "https://www.browser.example/terms-of-use"
    const val urlPrivacyPolicy = "https://www.browser.example/privacy-policy"
    const val appEvryPackageName = "com.bravebex.mobile"
    /**
     * Sent with every state after the download itself succeeds; the download error state sends 0
     * instead.
     */
    private const val PERCENT_INTERMEDIATE_COMPLETION = 100
    val excludedPackages = listOf(
        "in.bravebex.shell",
        "com.bravebex.vr.gearvr"
    )

    lateinit var activityCurrent: AppCompatActivity
    lateinit var context: Context
    private lateinit var sharedPreferences: SharedPreferences
    lateinit var contentResolver: ContentResolver
    lateinit var packageManager: PackageManager
    lateinit var connectivityManager: ConnectivityManager
    lateinit var remoteLibrariesInfo: RemoteLibrariesInfo
    lateinit var audioManager: AudioManager
    lateinit var geckoRuntime: GeckoRuntime
    /**
     * Becomes true only after the background part of initialize has assigned every service field
     * below. Until then, getLaunchIntent and the download code can hit uninitialized lateinit
     * properties.
     */
    var isInit = false
    private var isInitInvoked = false
    /**
     * Stays 1f until initialization finishes, then holds the device's maximum STREAM_MUSIC volume
     * as a float.
     */
    var maxAudioVolume: Float = 1f

    /**
     * Being conflated, a new subscriber gets only the latest summary, and a slow one may skip
     * intermediate states.
     */
    val downloadBroadcastChannel = ConflatedBroadcastChannel<DownloadSummaryData>()

    fun initialize(context: Context) {
        // The flag is set synchronously, so a second call returns even while the first call's
        // background work is still running.
        if (isInitInvoked) return

        isInitInvoked = true
        // Assigned before the coroutine starts, so startActivity, isPermissionGranted and
        // browseUrl work right away.
        ApplicationConfiguration.context = context

        GlobalScope.launch(Dispatchers.IO) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            contentResolver = context.contentResolver
            packageManager = context.packageManager
            connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            maxAudioVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
            isInit = true
        }
    }

    /**
     * Depends on packageManager being assigned, so it needs isInit. Android returns null when the
     * package has no launchable activity.
     */
    fun getLaunchIntent(packageName: String) = packageManager.getLaunchIntentForPackage(packageName)

    fun startActivity(intent: Intent) {
        context.startActivity(intent)
    }

    fun isPermissionGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Returns false only when no activity can handle the URI; any other exception propagates to
     * the caller.
     */
    fun browseUrl(url: String, newTask: Boolean = false): Boolean {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)

            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
            return true
        }
        catch (e: ActivityNotFoundException) {
            Logger.e(e)
        }
        return false
    }

    fun onLibraryDownloaded(context: Context, isLibrariesInMemoryEnable: Boolean) {
        // The library path must be set before loadLibrariesInMemory runs, so that GeckoLoader
        // looks in the right place.
        setupGeckoLoader(context, isLibrariesInMemoryEnable)
        remoteLibrariesInfo.loadLibrariesInMemory(isLibrariesInMemoryEnable)
    }

    fun remoteLibrariesFolder(context: Context): File =
        context.getDir("remote_libraries", Context.MODE_PRIVATE)

    private fun setupGeckoLoader(context: Context, isLibrariesInMemoryEnable: Boolean) {
        // A null path leaves GeckoLoader to its default library lookup. Otherwise it loads from
        // the remote libraries folder.
        if (!isLibrariesInMemoryEnable) {
            GeckoLoader.customLibraryPath = null
        } else if (isLibrariesInMemoryEnable) {
            GeckoLoader.customLibraryPath = remoteLibrariesFolder(context).absolutePath
        }
    }


    fun startGeckoRuntime(context: Context) {
        // The runtime has remote debugging and console output enabled, and crashes are routed to
        // CrashHandler.
        geckoRuntime = GeckoRuntime.create(context, GeckoRuntimeSettings.Builder()
            .remoteDebuggingEnabled(true)
            .consoleOutput(true)
            .crashHandler(CrashHandler::class.java)
            .build()
        )
    }

    fun shutdownGeckoRuntime() {
        // Throws if startGeckoRuntime was never called, because geckoRuntime is lateinit.
        geckoRuntime.shutdown()
    }

    /**
     * The default arguments read remoteLibrariesInfo, which must already be assigned. The
     * NetworkLoader instances also need sharedPreferences, so initialize must have finished.
     */
    @ExperimentalCoroutinesApi
    fun downloadLibraries(
        info: IRemoteLibrariesInfo = remoteLibrariesInfo,
        broadcastChannel: BroadcastChannel<DownloadSummaryData> = downloadBroadcastChannel,
    ) {
        Logger.d(
            "Start downloading: '${info.zip.url}' -> '${info.zip.destination.path}'," +
            " '${info.obb.url}' -> '${info.obb.destination.path}'"
        )
        // launch a new coroutine in background and continue
        GlobalScope.launch(Dispatchers.IO) {

            val zipFlow = NetworkLoader(sharedPreferences).downloadFile(info.zip)
            val obbFlow = NetworkLoader(sharedPreferences).downloadFile(info.obb)

            // combine emits only after both flows have produced a value. Multiplying by 100 before
            // dividing keeps integer precision: zip 400 of 1000 bytes plus obb 100 of 1000 gives
            // 500 × 100 / 2000 = 25. A zero total reports 0.
            zipFlow.combine(obbFlow) { zip, obb ->
                val total = zip.totalByte + obb.totalByte
                val progress = if (total != 0L) ((zip.downloadedByte + obb.downloadedByte) * 100) / total else 0L
                DownloadSummaryData(progress.toInt(), DownloadProgressState.DOWNLOAD_PROGRESS)
            }
                .onCompletion { exception ->
                    onDownloadComplete(info, broadcastChannel, exception)
                }
                .catch { /* reported in onCompletion */ }
                .distinctUntilChanged()
                .collect {
                    broadcastChannel.send(it)
                    Logger.d("progress = ${it.percent}")
                }
        }
    }

    /**
     * Publishes the states in a fixed order on success: DOWNLOAD_SUCCESS, then UNZIP_PROGRESS,
     * then either UNZIP_SUCCESS or UNZIP_ERROR. A failed download produces a single
     * DOWNLOAD_ERROR.
     */
    private suspend fun onDownloadComplete(
        remoteLibrariesInfo: IRemoteLibrariesInfo,
        broadcastChannel: BroadcastChannel<DownloadSummaryData>,
        exception: Throwable?
    ) {
        if (exception == null) {
            Logger.d("All downloads complete.")
            broadcastChannel.send(
                DownloadSummaryData(
                    PERCENT_INTERMEDIATE_COMPLETION,
                    DownloadProgressState.DOWNLOAD_SUCCESS
                )
            )

            broadcastChannel.send(
                DownloadSummaryData(
                    PERCENT_INTERMEDIATE_COMPLETION,
                    DownloadProgressState.UNZIP_PROGRESS
                )
            )

            try {
                // Runs only after both downloads have completed without an exception. Any
                // exception it throws is turned into UNZIP_ERROR below, not rethrown.
                ZipLoader(remoteLibrariesInfo).unZipLibraries()

                broadcastChannel.send(
                    DownloadSummaryData(
                        PERCENT_INTERMEDIATE_COMPLETION,
                        DownloadProgressState.UNZIP_SUCCESS
                    )
                )
            } catch (e: Exception) {
                Logger.d("Unzip exception: '${e}'")
                broadcastChannel.send(
                    DownloadSummaryData(
                        PERCENT_INTERMEDIATE_COMPLETION,
                        DownloadProgressState.UNZIP_ERROR,
                        errorData = ErrorData(errorType = ErrorType.FileZipError),
                        exception = e
                    )
                )
            }
        } else {
            Logger.d("onDownloadComplete catch: ${ErrorType.HttpUnknownError}. $exception")
            // Every download failure is labelled HttpUnknownError, whatever its actual type. The
            // original throwable is attached so listeners can inspect it.
            broadcastChannel.send(
                DownloadSummaryData(
                    0,
                    DownloadProgressState.DOWNLOAD_ERROR,
                    errorData = ErrorData(errorType = ErrorType.HttpUnknownError),
                    exception = exception
                )
            )
        }

    }

}
