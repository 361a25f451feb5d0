/*
 * Executor handler bound to a priority pool; executeWithPriority tags a runnable with a priority,
 * then routes it through executeOnThread's shutdown check and exception logging.
 */
package com.bravebex.networking.services.network

import com.bravebex.infrastructure.concurrent.PrioritizedTask
import com.bravebex.infrastructure.concurrent.PriorityThreadPoolExecutor

open class PriorityAsyncThreadHandler(priorityThreadExecutor: PriorityThreadPoolExecutor) :
    AsyncThreadHandler(priorityThreadExecutor) {

    protected open fun executeWithPriority(priority: Int, runnable: Runnable) {
        executeOnThread(PrioritizedTask.fromRunnable(runnable, priority))
    }
}
