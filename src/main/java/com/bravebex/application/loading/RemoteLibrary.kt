/*
 * Wraps one native library name and loads it either through the system library path or from a
 * directory as lib<name>.so. Failure is reported as false instead of an exception. Equality and
 * hashing use only the name.
 */
package com.bravebex.application.loading

import com.bravebex.basevr.utils.FdLog
import java.io.File

class RemoteLibrary(val name: String) {

    val filename: String get() = "lib${name}.so"

    fun load(): Boolean {
        return try {
            System.loadLibrary(name)
            true
        } catch (error: Error) {
            false
        }
    }

    fun load(directory: File): Boolean {
        return try {
            val file = File(directory, filename)
            FdLog.d("Load", file.absolutePath)
            if (file.exists()) {
                System.load(file.absolutePath)
                true
            } else {
                false
            }
        } catch (error: Error) {
            false
        }
    }

    override fun equals(other: Any?): Boolean {
        // Two instances with the same name are equal, so duplicates collapse in sets and maps.
        return (other as? RemoteLibrary)?.name == name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }
}
