/*
 * Extracts the listed libraries from a local zip archive into the libraries directory on the IO
 * dispatcher. unZipLibraries first sums the entry sizes and checks whether any target file is
 * missing or under FILE_LIB_SO_MIN_SIZE. It then checks free space and copies every entry it finds
 * through writeFile, which reads from the same open ZipFile.
 */
package com.bravebex.application.loading

import android.os.StatFs
import com.bravebex.android_core.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

class ZipLoader(
    val info: IRemoteLibrariesInfo,
) {
    private val bufferSize = 4096

    suspend fun unZipLibraries() {
        val zipFile = File(info.zip.destination, info.zip.filename)
        // Checked before switching dispatchers, so a missing archive fails at once with an
        // IOException.
        if (!zipFile.exists()) {
            throw IOException("File not found ${zipFile.path}")
        }

        withContext(Dispatchers.IO) {
            val zip = ZipFile(zipFile)

            if (!info.librariesDirectory.exists()) {
                info.librariesDirectory.mkdirs()
            }

            var needUnzip = false
            var totalSize = 0L

            info.remoteLibraries.forEach { library ->
                totalSize += zip.getEntry(zipFilename(library))?.size ?: 0L

                val file = File(info.librariesDirectory, library.filename)
                // A file shorter than the limit counts as incomplete. One such file makes the
                // second pass rewrite every library that has an entry, not only the bad one.
                if (!file.exists() ||
                    file.length() < FILE_LIB_SO_MIN_SIZE
                ) {
                    needUnzip = true
                }
            }

            yield()

            if (!needUnzip) {
                Logger.d("All library files exists. Skip unZip.")
                zip.close()

                return@withContext
            }

            val freeSpace = getFreeSpace(info.librariesDirectory)

            // A negative value means the free space could not be determined
            if (freeSpace in 0..(totalSize - 1L)) {
                throw IOException("Not enough space for unzip.")
            }

            var unZipped = 0L

            info.remoteLibraries.forEach { library ->
                val zipEntry = zip.getEntry(zipFilename(library))

                if (zipEntry != null) {
                    val destFile = File(info.librariesDirectory, library.filename)

                    writeFile(destFile, zipEntry, zip)
                    unZipped += zipEntry.size
                }
            }

            zip.close()
        }
    }

    private fun zipFilename(library: RemoteLibrary) = library.filename

    private suspend fun writeFile(
        destination: File,
        zipEntry: ZipEntry,
        zip: ZipFile,
    ) {
        // An earlier run leaves the file non-writable, so it is deleted rather than opened for
        // writing in place.
        destination.delete()

        FileOutputStream(destination).use { fos ->
            zip.getInputStream(zipEntry).use { fis ->
                val buffer = ByteArray(bufferSize)
                var read: Int

                while (fis.read(buffer).also { read = it } >= 0) {
                    fos.write(buffer, 0, read)
                    // Suspends between chunks so that a cancelled coroutine stops partway through
                    // the copy.
                    yield()
                }
            }
        }

        // Makes the file readable and executable by all users, then setWritable(false) drops the
        // owner's write bit.
        destination.setReadable(true, false)
        destination.setExecutable(true, false)
        destination.setWritable(false)
    }

    private fun getFreeSpace(directory: File) =
        try {
            val stat = StatFs(directory.path)

            stat.freeBytes
        } catch (ignored: Exception) {
            -1L
        }

    companion object {
        const val FILE_LIB_SO_MIN_SIZE = 1000
    }
}
