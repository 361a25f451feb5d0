/*
 * Contract for borrowing and returning pooled objects, each call with an optional timeout.
 */
package com.bravebex.infrastructure.pool

import java.util.concurrent.TimeUnit

interface ObjectPool<T : PooledObject> {
    @Throws(InterruptedException::class)
    fun take(timeout: Long = UNSPECIFIED_TIME,
             timeUnit: TimeUnit = TimeUnit.MILLISECONDS): T?

    fun release(obj: T,
                timeout: Long = UNSPECIFIED_TIME,
                timeUnit: TimeUnit = TimeUnit.MILLISECONDS): Boolean

    fun destroy()

    companion object {
        // QueueBasedObjectPool treats this value, like any value of zero or less, as no timeout.
        const val UNSPECIFIED_TIME = -1L
    }
}
