/*
 * Copies the content behind a uri into a temporary File that carries the source's display name.
 * from resolves the name and splits it for File.createTempFile. It then renames the temp file to
 * the full name and streams the bytes in with copy. The file is marked for deletion when the VM
 * exits.
 */
package com.bravebex.util

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.bravebex.android_core.Logger
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Date

object FileUtil {

    private const val DEFAULT_BUFFER_SIZE = 4096
    private const val EOF = -1

    @Throws(IOException::class)
    fun from(context: Context, uri: Uri): File {
        val inputStream = context.contentResolver.openInputStream(uri)
        val originalFileName = getFileName(context, uri)
        val splittedFileName = splitFileName(originalFileName)
        // createTempFile needs a prefix of at least three characters, which splitFileName
        // guarantees. It also inserts random characters, which the rename then removes.
        val newFile = File.createTempFile(splittedFileName[0], splittedFileName[1])
        val fileWithOriginalName = rename(newFile, originalFileName)
        fileWithOriginalName.deleteOnExit()
        var outputStream: FileOutputStream? = null
        try {
            outputStream = FileOutputStream(fileWithOriginalName)
        } catch (e: FileNotFoundException) {
            Logger.e("Exception when creating output file stream: $e")
        }
        // When either stream is null no bytes are copied, and the returned file is empty.
        if (inputStream != null && outputStream != null) {
            copy(inputStream, outputStream)
            inputStream.close()
        }
        outputStream?.close()
        return fileWithOriginalName
    }


    /**
     * Splits at the last dot and keeps the dot in the extension. For "ab.png" the name is under
     * three characters, so it becomes "<millis>_ab" with ".png". "README" gives "README" and "".
     */
    private fun splitFileName(fileName: String): Array<String> {
        var name = fileName
        var extension = ""
        val i = fileName.lastIndexOf(".")
        if (i != -1) {
            name = fileName.substring(0, i)
            extension = fileName.substring(i)
        }
        if (name.length < 3) {
            name = Date().time.toString() + "_" + name
        }

        return arrayOf(name, extension)
    }

    /**
     * For content uris the provider's DISPLAY_NAME is preferred, trimmed after any '/'. Otherwise
     * the last segment of uri.path is used, so "/x/pics/cat.jpg" yields "cat.jpg". A failed query
     * is logged and falls through, and "" is returned when nothing is found.
     */
    private fun getFileName(context: Context, uri: Uri): String {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    result = cursor.getString(index)?.let { name ->
                        name.substring(name.lastIndexOf('/') + 1)
                    }
                }
            } catch (e: Exception) {
                Logger.d("getFileName exception with message: $e")
            } finally {
                cursor?.close()
            }
        }
        if (result == null) {
            result = uri.path
            if (result != null) {
                val i = result.lastIndexOf(File.separator)
                if (i != -1) {
                    result = result.substring(i + 1)
                }
            }
        }

        return if (result != null) {
            result
        } else {
            ""
        }
    }

    private fun rename(file: File, newName: String): File {
        // Names that are empty, dot entries or contain a separator could point outside the parent
        // directory, so the temp file is kept under its own name.
        if (newName.isEmpty() || newName == "." || newName == ".." || newName.contains(File.separatorChar) || newName.contains('/')) {
            return file
        }
        val newFile = File(file.parent, newName)
        if (newFile != file) {
            // A file left over with the target name is deleted first, so renameTo can take its
            // place.
            if (newFile.exists() && newFile.delete()) {
                Logger.d("Delete old $newName file")
            }
            if (file.renameTo(newFile)) {
                Logger.d("Rename file to $newName")
            }
        }
        return newFile
    }

    /**
     * Returns the number of bytes copied. A 10000-byte stream is read as 4096, 4096 and 1808
     * before read returns -1. Neither stream is closed here.
     */
    private fun copy(input: InputStream, output: OutputStream): Long {
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var count = 0L
        var n = input.read(buffer)
        while (EOF != n) {
            output.write(buffer, 0, n)
            count += n.toLong()
            n = input.read(buffer)
        }
        return count
    }
}
