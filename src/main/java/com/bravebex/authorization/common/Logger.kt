/*
 * Writes Android log lines tagged with the calling class name and prefixed with the calling
 * method, filtered by the shared logLevel. d and i stay silent until logLevel is changed from
 * NONE, while e always logs.
 */
package com.bravebex.authorization.common

import android.util.Log
import androidx.core.util.Pair

object Logger {
    private const val STACK_TRACE_LEVEL = 4
    var logLevel = LogLevel.NONE

    fun d(message: String) {
        // Any level other than NONE enables debug output, INFO included.
        if (logLevel != LogLevel.NONE) {
            val classAndMethod = classAndMethod
            Log.d(classAndMethod.first, classAndMethod.second + ". " + message)
        }
    }

    fun d(throwable: Throwable) {
        if (logLevel != LogLevel.NONE) {
            val classAndMethod = classAndMethod
            Log.d(classAndMethod.first, classAndMethod.second + ". $throwable")
        }
    }

    fun i(message: String) {
        // Info output needs logLevel to be exactly INFO or DEBUG.
        if (logLevel == LogLevel.INFO || logLevel == LogLevel.DEBUG) {
            val classAndMethod = classAndMethod
            Log.i(classAndMethod.first, classAndMethod.second + ". " + message)
        }
    }

    fun i(throwable: Throwable) {
        if (logLevel == LogLevel.INFO || logLevel == LogLevel.DEBUG) {
            val classAndMethod = classAndMethod
            Log.i(classAndMethod.first, classAndMethod.second + ". $throwable")
        }
    }

    internal fun e(message: String) {
        val classAndMethod = classAndMethod
        Log.e(classAndMethod.first, classAndMethod.second + ". " + message)
    }

    internal fun e(throwable: Throwable) {
        val classAndMethod = classAndMethod
        Log.e(classAndMethod.first, classAndMethod.second + ". $throwable")
    }

    private val classAndMethod: Pair<String, String>
        get() {
            val stackTrace = Thread.currentThread().stackTrace

            // Index 4 is taken as the caller of d, i or e. Calling these through another helper
            // shifts the frame and mislabels the tag.
            return Pair(
                stackTrace[STACK_TRACE_LEVEL].className,
                stackTrace[STACK_TRACE_LEVEL].methodName
            )
        }
}
