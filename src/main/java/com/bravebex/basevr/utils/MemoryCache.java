/*
 * Keeps decoded bitmaps in an access-ordered map with a byte budget of a quarter of the VM's
 * maximum heap. put adds each bitmap's byte size to a running total and then evicts the least
 * recently accessed entries until the total fits. Calls to get and put both count as accesses.
 */
package com.bravebex.basevr.utils;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {

    /**
     * Access order (third argument true) makes iteration start at the least recently used entry,
     * which trimToLimit relies on.
     */
    private Map<String, Bitmap> cache=Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10,1.5f,true));
    /**
     * In bytes; the constructor replaces this starting value.
     */
    private long limit = 1000000;

    private long currentSize = 0L;

    public MemoryCache() {
        setLimit(Runtime.getRuntime().maxMemory() / 4);
    }

    public void setLimit(final long pLimit) {
        limit = pLimit;
        FdLog.i("MemoryCache", "MemoryCache will use up to " + (((double) limit / 1024.0) / 1024.0) + "MB");
    }

    long sizeOf(final Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }

        // Bytes per row times rows; for example, a bitmap 50 rows high with 400 bytes per row
        // counts as 20000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    private void trimToLimit() {
        // Removes entries from the head of the iteration order and stops as soon as the total is
        // at or below the limit.
        if ((currentSize) > limit) {
            Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
            while(iter.hasNext()) {
                Map.Entry<String, Bitmap> entry = iter.next();
                currentSize -= sizeOf(entry.getValue());

                iter.remove();

                if ((currentSize) <= limit) {
                    break;
                }
            }

            FdLog.i("MemoryCache", "Clean cache. New size " + cache.size());
        }
    }

    public void clear() {
        try {
            cache.clear();
            currentSize = 0;
        } catch (final NullPointerException exception) {
            exception.printStackTrace();
        }
    }

    public Bitmap get(final String url) {
        try {
            if(!cache.containsKey(url)) {
                return null;
            }
            return cache.get(url);
        } catch (final NullPointerException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public void put(final String url, final Bitmap bitmap) {
        try {
            final long size = sizeOf(bitmap);
            // When a key is replaced, the old bitmap's size is subtracted first so the total stays
            // equal to the sum of the stored entries.
            if (cache.containsKey(url)) {
                currentSize -= sizeOf(cache.get(url));
            }

            // A bitmap as large as the whole budget is not cached, and any older entry under the
            // same key is dropped as well.
            if (size >= limit) {
                cache.remove(url);
                return;
            }

            cache.put(url, bitmap);
            currentSize += size;
            trimToLimit();
        } catch (final Throwable exception) {
            exception.printStackTrace();
            FdLog.e("MemoryCache", exception.toString());
        }
    }
}
