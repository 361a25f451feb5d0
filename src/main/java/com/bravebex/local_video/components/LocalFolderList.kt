/*
 * Builds a case-insensitively sorted list of readable folders on the device's storage, leaving out
 * any folder marked with a .nomedia entry and the folders under it. A stack is seeded with fixed
 * storage roots plus paths taken from `mount` output and SECONDARY_STORAGE, then drained
 * depth-first without recursion. One shared set records visited folders and is also the result, so
 * a path is listed at most once.
 */
package com.bravebex.local_video.components

import com.bravebex.basevr.framework.Utilities
import com.bravebex.basevr.utils.FdLog
import java.io.File
import java.util.Stack
import java.util.TreeSet

object LocalFolderList {
    private val blacklist = arrayOf(
            "/alarms",
            "/notifications",
            "/ringtones",
            "/android/data",
            "/android/obb",
            "/android/media"
    )
    private val internalPaths = arrayOf(
            "/storage",
            "/storage/emulated/0",
            "/storage/emulated/legacy",
            "/sdcard",
            "/mnt/sdcard",
            "/storage/sdcard0",
            "/storage/sdcard1",
            "/mnt/media_rw/usbdisk",
            "/mnt/usbdisk",
            "/mnt"
    )
    private const val NOMEDIAFILE = ".nomedia"

    fun findDeviceFolders(): List<String> {
        // The comparator lowercases both sides, so paths differing only in case count as one
        // entry: the first one added is kept, and contains() checks also ignore case.
        val dimensions = TreeSet<String>(kotlin.Comparator({ p1, p2 -> p1.toLowerCase().compareTo(p2.toLowerCase())}))
        val folders = Stack<String>()
        for (internalPath in internalPaths) {
            folders.push(internalPath)
        }
        // Stack is LIFO, so these mount paths are popped and walked before the fixed roots pushed
        // above.
        folders += getExternalMounts()

        findFoldersRecursively(folders, dimensions)

        return dimensions.toList()
    }

    private fun findFoldersRecursively(folders: Stack<String>, dimensions: MutableSet<String>) {
        while (!folders.empty()) {
            val path = folders.pop()
            // Visited check by path string, so a folder reached again from another root is not
            // walked twice.
            if (dimensions.contains(path)) {
                continue
            }
            val folder = File(path)
            if (containsNomedia(folder)) {
                continue
            }
            // listFiles() is null for non-directories and unreadable paths, so such roots are
            // dropped and never added to the result.
            val subFolders = folder.listFiles() ?: continue
            dimensions.add(path)
            // Children already visited or marked with .nomedia are not pushed, which keeps the
            // stack smaller.
            subFolders
                    .filter(File::isDirectory)
                    .filter { !dimensions.contains(it.path) && !containsNomedia(it) }
                    .map { it.path }
                    .forEach { folders.push(it) }
        }

    }

    /**
     * True when the folder is itself named .nomedia or directly holds an entry with that name; a
     * folder that cannot be listed gives false.
     */
    private fun containsNomedia(folder: File):Boolean {
        if(folder.name == NOMEDIAFILE) {
            return true
        }
        val nomediaFile = folder.listFiles()?.firstOrNull { it.name == NOMEDIAFILE } ?: return false
        return nomediaFile.exists()
    }

    // Collects writable vold-mounted filesystems from `mount` output plus SECONDARY_STORAGE entries
    private fun getExternalMounts(): Collection<String> {
        val out = HashSet<String>()
        // Stays empty if the command fails, since the exception below is swallowed, so only
        // SECONDARY_STORAGE can add paths then.
        var output = ""
        try {
            val process = ProcessBuilder().command("mount")
                    .redirectErrorStream(true)
                    .start()
            process.waitFor()
            val `in` = process.inputStream
            output = Utilities.readString(`in`)
        } catch (e: Exception) {
        }

        // A line such as "/dev/block/vold/179:1 /storage/sdcard1 vfat rw" passes the filters, and
        // of its space-split fields only "/storage/sdcard1" is kept, since the device field
        // contains "vold".
        output.split("\n".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                .filterNot { it.contains("asec", ignoreCase = true) }
                .filter { it.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*".toRegex()) }
                .map { it.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray() }
                .forEach { fields ->
                    fields.filter { it.startsWith("/") && !it.contains("vold", ignoreCase = true) && !out.contains(it) }
                            .filterNot { blacklist.any { black -> it.contains(black, ignoreCase = true) } }
                            .forEach { out.add(it) }
                }
        try {
            val rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE")
            if (rawSecondaryStoragesStr != null) {
                // The variable is colon-separated; blacklist matching is a case-insensitive
                // substring test, so "/storage/emulated/0/Android/data" is dropped via
                // "/android/data".
                rawSecondaryStoragesStr.split(":".toRegex())
                        .dropLastWhile({ it.isEmpty() })
                        .filterNot { out.contains(it) }
                        .filterNot { blacklist.any { black -> it.contains(black, ignoreCase = true) } }
                        .forEach { out.add(it) }
            }
        } catch (ex: Exception) {
            FdLog.e("LocalFolderList", ex)
        }

        return out
    }
}
