/*
 * Adds an Executor extension that wraps each task in a try block before submitting it.
 */
package com.bravebex

import com.bravebex.infrastructure.FdLog
import java.util.concurrent.Executor

/**
 * Runs block on the executor; an exception it throws is logged instead of ending the worker.
 */
fun Executor.executeSafe(block: () -> Unit) {
    execute {
        try {
            block()
        } catch (e: Exception) {
            // Only Exception is caught; an Error still escapes the runnable.
            FdLog.e("executeSafe", e)
        }
    }
}
