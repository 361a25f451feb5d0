/*
 * Describes two downloadable files and the native libraries the app loads. The OBB goes into the
 * app's OBB directory and the zip into its external files directory. The secondary constructor
 * builds both DownloadedFileInfo entries from the CDN root plus the filename and gives each its
 * own preferences tag, so their completion is tracked separately. loadLibrariesInMemory loads the
 * VLC group either through the system library path or from librariesDirectory, while
 * remoteLibraries lists the VLC and Gecko groups together.
 */
package com.bravebex.application.loading

import android.content.Context
import com.bravebex.application.ApplicationConfiguration
import java.io.File

class RemoteLibrariesInfo(
    val context: Context,
    override val obb: DownloadedFileInfo,
    override val zip: DownloadedFileInfo
) : IRemoteLibrariesInfo {

    companion object {
        /**
         * Separate keys keep the OBB and zip completion marks from overwriting each other.
         */
        private const val SHARED_TAG_OBB = "LATEST_DOWNLOADED_OBB"
        private const val SHARED_TAG_ZIP = "LATEST_DOWNLOADED_ZIP"

        @Suppress("SpellCheckingInspection")
        private val cdnUrl: String
            // A set "bravebex.cdn.root" system property (a local server) takes the place of the CDN.
            get() = System.getProperty("bravebex.cdn.root") ?: "https://cdn.example/apps/unity/assets/"
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, and the !! then throws
     * a NullPointerException during construction.
     */
    constructor(context: Context, obbFilename: String, zipFilename: String) : this(
        context,
        DownloadedFileInfo(
            cdnUrl + obbFilename,
            context.obbDir,
            obbFilename,
            SHARED_TAG_OBB
        ),
        DownloadedFileInfo(
            cdnUrl + zipFilename,
            context.getExternalFilesDir(null)!!,
            zipFilename,
            SHARED_TAG_ZIP
        )
    )

    override val librariesDirectory = ApplicationConfiguration.remoteLibrariesFolder(context)

    private val remoteVlcLibraries = listOf(
        RemoteLibrary("c++_shared"),
        RemoteLibrary("vlc"),
        RemoteLibrary("vlcjni")
    )

    private val remoteGeckoLibraries = listOf(
        RemoteLibrary("freebl3"),
        RemoteLibrary("lgpllibs"),
        RemoteLibrary("mozavcodec"),
        RemoteLibrary("mozavutil"),
        RemoteLibrary("nss3"),
        RemoteLibrary("nssckbi"),
        RemoteLibrary("plugin-container"),
        RemoteLibrary("softokn3"),
        RemoteLibrary("xul")
    )

    /**
     * Only the VLC group is loaded by hand, because the Gecko libraries appear in remoteLibraries
     * but are never passed to load.
     */
    private val manuallyLoadedLibraries = remoteVlcLibraries

    override fun loadLibrariesInMemory(remote: Boolean) {
        if (!remote) {
            // Libraries load in list order, so c++_shared is loaded before vlc and vlcjni, and the
            // Boolean results are ignored.
            manuallyLoadedLibraries.forEach { it.load() }
        } else {
            if (!librariesDirectory.exists()) {
                // In a freshly created, empty directory each load returns false, because
                // RemoteLibrary loads only files that exist.
                librariesDirectory.mkdirs()
            }
            manuallyLoadedLibraries.forEach { it.load(librariesDirectory) }
        }
    }

    override val remoteLibraries: List<RemoteLibrary> get() {
        // A new list of all twelve entries is built on every access.
        return remoteVlcLibraries + remoteGeckoLibraries
    }
}
