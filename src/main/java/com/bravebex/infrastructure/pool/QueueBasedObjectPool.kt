/*
 * Keeps idle objects in a blocking queue, which is filled from the factory at construction. take
 * activates an object as it leaves the queue, and release deactivates it before putting it back.
 */
package com.bravebex.infrastructure.pool

import com.bravebex.infrastructure.FdLog
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

open class QueueBasedObjectPool<T : PooledObject>(
        private val objectFactory: ObjectFactory<T>,
        private val objectsCount: Int = 1,
        private val objectsQueue: BlockingQueue<T> = LinkedBlockingQueue()) : ObjectPool<T> {

    init {
        for (i in 0 until objectsCount) {
            // add throws if a bounded queue lacks room for objectsCount objects.
            objectsQueue.add(objectFactory.create())
        }
    }

    @Throws(InterruptedException::class)
    override fun take(timeout: Long, timeUnit: TimeUnit): T? {
        val result : T?
        val hasTimeouts = timeout > 0L
        // With no positive timeout, the call blocks until an object is free. poll returns null
        // once the timeout passes, and then activate is skipped.
        if (hasTimeouts) {
            result = objectsQueue.poll(timeout, timeUnit)
        } else {
            result = objectsQueue.take()
        }
        result?.activate()
        return result
    }

    override fun release(obj: T, timeout: Long, timeUnit: TimeUnit): Boolean {
        var added = false
        val hasTimeouts = timeout > 0L
        // A duplicate release is logged and returns false instead of adding the object twice.
        if (!objectsQueue.contains(obj)) {
            obj.deactivate()
            if (hasTimeouts)
                added = objectsQueue.offer(obj, timeout, timeUnit)
            else
                added = objectsQueue.offer(obj)
        } else {
            FdLog.e(TAG, "release(): object " + obj + " already exists in the pool")
        }
        return added
    }

    override fun destroy() {
        val items = ArrayList<T>()
        // Only objects currently in the queue are destroyed. Objects that were taken and not yet
        // released are left alone.
        objectsQueue.drainTo(items)
        items.forEach{
            it.destroy()
        }
    }

    companion object {
        private val TAG = QueueBasedObjectPool::class.java.simpleName
    }
}
