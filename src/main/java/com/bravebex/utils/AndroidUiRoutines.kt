/*
 * Implements the UI-routines interface by posting runnables to a Handler on the main looper, so
 * they run on the UI thread whichever thread schedules them.
 */
package com.bravebex.utils

import android.os.Handler
import android.os.Looper

import com.bravebex.infrastructure.concurrent.IUiRoutines

class AndroidUiRoutines : IUiRoutines {
    private val handler = Handler(Looper.getMainLooper())
    override fun execute(runnable: Runnable) {
        handler.post(runnable)
    }

    override fun executeDelayed(runnable: Runnable, delayMs: Long) {
        handler.postDelayed(runnable, delayMs)
    }

    /**
     * Removes only pending posts of this same Runnable instance, so callers must keep the
     * reference they scheduled.
     */
    override fun cancelPendingTask(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }
}
