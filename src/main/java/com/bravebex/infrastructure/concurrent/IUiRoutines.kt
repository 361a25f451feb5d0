/*
 * Declares immediate, delayed (milliseconds) and cancellable execution of Runnable tasks.
 */
package com.bravebex.infrastructure.concurrent

interface IUiRoutines {
    fun execute(runnable: Runnable)
    fun executeDelayed(runnable: Runnable, delayMs: Long)
    fun cancelPendingTask(runnable: Runnable)
}
