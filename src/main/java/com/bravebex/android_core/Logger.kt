/*
 * Writes messages and throwables to the Android log, using the calling class as the tag and
 * putting the calling method's name before the text. Every public method first checks the shared,
 * mutable logLevel, then asks getClassAndMethod to read the current thread's stack trace at a
 * fixed depth. That depth only points at the real caller when the caller calls a public method
 * directly and that method calls getClassAndMethod directly.
 */
package com.bravebex.android_core

import android.util.Log
import androidx.core.util.Pair

object Logger {
    // Index of the logging method's caller in the current thread's stack trace
    private const val STACK_TRACE_LEVEL = 4

    /**
     * Starts at NONE, so nothing is written until some code sets another level.
     */
    var logLevel =
            LogLevel.NONE

    /**
     * Debug output is written at every level except NONE.
     */
    fun d(message: String) {
        if (logLevel != LogLevel.NONE) {
            val classAndMethod = getClassAndMethod()
            Log.d(classAndMethod.first, classAndMethod.second + ". " + message)
        }
    }

    fun d(throwable: Throwable) {
        if (logLevel != LogLevel.NONE) {
            val classAndMethod = getClassAndMethod()
            Log.d(classAndMethod.first, classAndMethod.second + ". " + throwable)
        }
    }

    /**
     * Info and error output are written only when the level is INFO or DEBUG.
     */
    fun i(message: String) {
        if (logLevel == LogLevel.INFO || logLevel == LogLevel.DEBUG) {
            val classAndMethod = getClassAndMethod()
            Log.i(classAndMethod.first, classAndMethod.second + ". " + message)
        }
    }

    fun i(throwable: Throwable) {
        if (logLevel == LogLevel.INFO || logLevel == LogLevel.DEBUG) {
            val classAndMethod = getClassAndMethod()
            Log.i(classAndMethod.first, classAndMethod.second + ". " + throwable)
        }
    }

    fun e(message: String) {
        if (logLevel == LogLevel.INFO || logLevel == LogLevel.DEBUG) {
            val classAndMethod = getClassAndMethod()
            Log.e(classAndMethod.first, classAndMethod.second + ". " + message)
        }
    }

    fun e(throwable: Throwable) {
        if (logLevel == LogLevel.INFO || logLevel == LogLevel.DEBUG) {
            val classAndMethod = getClassAndMethod()
            Log.e(classAndMethod.first, classAndMethod.second + ". " + throwable)
        }
    }

    /**
     * Frame STACK_TRACE_LEVEL sits past the stack-trace calls, this method and the public logging
     * method, so adding any extra call layer would change which frame is read.
     */
    private fun getClassAndMethod() =
            Thread.currentThread().stackTrace.let {
                Pair(it[STACK_TRACE_LEVEL].className, it[STACK_TRACE_LEVEL].methodName)
            }
}
