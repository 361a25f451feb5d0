/*
 * Base for Runnables with a fixed priority. fromRunnable adapts a plain Runnable by delegating run
 * to it.
 */
package com.bravebex.infrastructure.concurrent

abstract class PrioritizedTask(override val priority: Int): Runnable, Prioritized {
    companion object {
        fun fromRunnable(runnable: Runnable, priority: Int): PrioritizedTask {
            return object : PrioritizedTask(priority) {
                override fun run() {
                    runnable.run()
                }
            }
        }
    }
}
