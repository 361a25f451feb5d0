/*
 * Runs tasks on a thread pool whose queue is a PriorityBlockingQueue ordered by the reversed
 * comparator, so waiting tasks with higher priority are taken first. Tasks without a priority are
 * wrapped with defaultPriority.
 */
package com.bravebex.infrastructure.concurrent

import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.RunnableFuture
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

open class PriorityThreadPoolExecutor(
    corePoolSize: Int,
    maximumPoolSize: Int,
    keepAliveTime: Long,
    unit: TimeUnit,
    private val defaultPriority: Int = 0
) : ThreadPoolExecutor(
    corePoolSize,
    maximumPoolSize,
    keepAliveTime,
    unit,
    PriorityBlockingQueue(11, Prioritized.reversedComparator)) {

    override fun execute(command: Runnable?) {
        // Null is passed on unchanged, so ThreadPoolExecutor.execute rejects it with
        // NullPointerException.
        val prioritizedCommand = when (command) {
            is Prioritized -> command
            null -> null
            else -> PrioritizedTask.fromRunnable(command, defaultPriority)
        }

        super.execute(prioritizedCommand)
    }

    override fun <T> newTaskFor(runnable: Runnable?, value: T): RunnableFuture<T> {
        if (runnable != null) {
            // The submit methods reach here. Only a PrioritizedTask keeps its priority. Any other
            // runnable is wrapped with defaultPriority, so every future the queue sees is
            // Prioritized.
            return PrioritizedFutureTask(runnable as? PrioritizedTask ?: PrioritizedTask.fromRunnable(runnable, defaultPriority), value)
        }
        return super.newTaskFor(runnable, value)
    }
}
