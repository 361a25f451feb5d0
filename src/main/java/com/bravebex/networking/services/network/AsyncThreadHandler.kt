/*
 * Runs work on a shared executor, wrapping each runnable so that an Exception it throws is logged
 * and posted to the event bus as a crash event instead of escaping into the pool thread.
 */
package com.bravebex.networking.services.network

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.concurrent.Prioritized
import com.bravebex.infrastructure.concurrent.PrioritizedTask
import com.bravebex.infrastructure.events.CrashlyticsEvent
import de.greenrobot.event.EventBus
import java.util.concurrent.ExecutorService

abstract class AsyncThreadHandler(threadExecutor: ExecutorService) {
    protected var threadExecutor: ExecutorService = threadExecutor
    protected open var token: String? = null

    class UncatchedAsyncThreadHandlerException(message: String, cause: Exception) :
        RuntimeException(message, cause)

    fun executeOnThread(runnable: Runnable) {
        /**
         * Work submitted after the executor is shut down or terminated is dropped silently, with
         * no exception or log.
         */
        if (!threadExecutor.isShutdown && !threadExecutor.isTerminated) {
            val task = Runnable {
                try {
                    runnable.run()
                } catch (e: Exception) {
                    FdLog.e("AsyncThreadHandler", "Unexpected uncatched exception in executeOnThread", e)
                    EventBus.getDefault()
                        .post(CrashlyticsEvent(UncatchedAsyncThreadHandlerException("Unexpected uncatched exception in executeOnThread", e)))
                }
            }
            // The wrapper keeps a prioritized runnable's priority for a priority executor.
            threadExecutor.execute(if (runnable is Prioritized) PrioritizedTask.fromRunnable(task, runnable.priority) else task)
        }
    }
}
