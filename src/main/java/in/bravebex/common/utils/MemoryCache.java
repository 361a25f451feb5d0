/*
 * Holds bitmaps by URL in a synchronized, access-ordered map and sets its budget to a quarter of
 * the maximum heap, logging that budget in megabytes. Lookups return null for unknown URLs, and
 * clear empties the map and resets the size counter.
 */
package in.bravebex.common.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    private long currentSize = 0L;

    private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(
            10, 1.5F, true));

    private long maxSize = 1000000L;

    public MemoryCache() {
        long limit = Runtime.getRuntime().maxMemory() / 4L;
        setMaxSize(limit);
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
        Log.i("MemoryCache", "MemoryCache will use up to "
                + (this.maxSize / 1024.0D / 1024.0D) + "MB");
    }

    public Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        try {
            if (!cache.containsKey(url)) {
                bitmap = null;

                return bitmap;
            }

            return cache.get(url);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public void clear() {
        try {
            cache.clear();
            currentSize = 0L;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
