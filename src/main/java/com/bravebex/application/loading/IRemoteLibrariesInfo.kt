/*
 * Exposes two downloaded-file records, a libraries directory and a remote library list, plus a
 * loading call taking a remote flag.
 */
package com.bravebex.application.loading

import java.io.File

interface IRemoteLibrariesInfo {
    fun loadLibrariesInMemory(remote: Boolean)

    val obb: DownloadedFileInfo
    val zip: DownloadedFileInfo
    val librariesDirectory: File
    val remoteLibraries: List<RemoteLibrary>
}
