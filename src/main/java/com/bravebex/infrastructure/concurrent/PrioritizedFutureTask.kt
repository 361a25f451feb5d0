/*
 * Wraps a PrioritizedTask in a FutureTask that exposes the task's priority.
 */
package com.bravebex.infrastructure.concurrent

import java.util.concurrent.FutureTask

class PrioritizedFutureTask<T>(runnable: PrioritizedTask, value: T) : FutureTask<T>(runnable, value), Prioritized {
    override val priority: Int = runnable.priority
}
