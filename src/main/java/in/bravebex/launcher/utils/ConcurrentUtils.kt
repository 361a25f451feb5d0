/*
 * Builds executors with a fixed thread cap, either a plain ThreadPoolExecutor or a
 * PriorityThreadPoolExecutor. The no-argument versions use a cap of the processor count plus one.
 */
package `in`.bravebex.launcher.utils

import android.annotation.SuppressLint
import com.bravebex.infrastructure.concurrent.PriorityThreadPoolExecutor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * With 4 processors the cap is 5.
 */
val DEFAULT_THREAD_POOL_MAX_SIZE: Int = Runtime.getRuntime().availableProcessors() + 1

@SuppressLint("NewApi")
fun newLimitedCachedThreadPool(maxThreadsCount: Int): ThreadPoolExecutor {
    // Core and max sizes are equal and the queue is unbounded, so extra tasks wait in the queue
    // and no threads are added past the cap.
    val executor = ThreadPoolExecutor(maxThreadsCount, maxThreadsCount, 60L, TimeUnit.SECONDS, LinkedBlockingQueue())
    // Even core threads exit after 60 idle seconds, so an unused pool shrinks to zero threads.
    executor.allowCoreThreadTimeOut(true)

    return executor
}

@SuppressLint("NewApi")
fun newPriorityLimitedCachedThreadPool(maxThreadsCount: Int): PriorityThreadPoolExecutor {
    val executor = PriorityThreadPoolExecutor(maxThreadsCount, maxThreadsCount, 60L, TimeUnit.SECONDS)
    executor.allowCoreThreadTimeOut(true)

    return executor
}

fun newPriorityLimitedCachedThreadPool(): PriorityThreadPoolExecutor {
    return newPriorityLimitedCachedThreadPool(DEFAULT_THREAD_POOL_MAX_SIZE)
}

fun newLimitedCachedThreadPool(): ThreadPoolExecutor {
    return newLimitedCachedThreadPool(DEFAULT_THREAD_POOL_MAX_SIZE)
}
