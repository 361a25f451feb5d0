/*
 * Loads bitmaps by file path through an in-memory cache. On a cache hit the callback runs right
 * away on the caller's thread. On a miss the file is decoded on one of three pool threads, and the
 * callback runs on that thread. If the file is missing or fails to decode, the error is logged and
 * the callback is never called.
 */
package com.bravebex.video.components

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.bravebex.basevr.utils.MemoryCache
import com.bravebex.executeSafe
import com.bravebex.infrastructure.FdLog
import java.io.File
import java.util.concurrent.Executors

class CachedImageLoader {

    private val executor = Executors.newFixedThreadPool(3)

    companion object {
        // Log tag takes the MemoryCache class name, not this class's name.
        val TAG = MemoryCache::class.java.name
    }

    private val memoryCache = MemoryCache()

    fun loadImage(path: String, callback: (bitmap: Bitmap) -> Unit) {
        val cachedBitmap = memoryCache.get(path)
        if (cachedBitmap != null) {
            callback(cachedBitmap)
        } else {
            executor.executeSafe {
                FdLog.d(TAG, "Cache miss $path")

                if (!File(path).exists()) {
                    FdLog.e(TAG, "Bitmap file $path doesn't exist")
                    return@executeSafe
                }

                val bitmap = BitmapFactory.decodeFile(path)

                if (bitmap == null) {
                    FdLog.e(TAG, "Bitmap is null for $path")
                    return@executeSafe
                }

                // Another task may have cached the same path while this one was decoding
                val finalBitmap: Bitmap
                // Locking the cache makes the check and the put one step among the decoding tasks.
                // If another task cached this path first, its bitmap is reused and this one is
                // dropped, so callers get the same instance.
                synchronized(memoryCache) {
                    val existingBitmap = memoryCache.get(path)
                    if (existingBitmap == null) {
                        memoryCache.put(path, bitmap)
                        finalBitmap = bitmap
                    } else {
                        finalBitmap = existingBitmap
                    }
                }

                callback(finalBitmap)
            }
        }
    }
}
