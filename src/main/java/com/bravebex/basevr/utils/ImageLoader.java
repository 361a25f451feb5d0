/*
 * Fetches bitmaps by URL through three levels: an in-memory cache, a file cache keyed by the URL,
 * and finally an HTTP download. The download is written to the file cache and decoded from there.
 * Any decoded result is put back into memory so the next call returns it directly. Decoding
 * downsamples by powers of two against requiredSize. Failures are printed and yield null instead
 * of being thrown.
 */
package com.bravebex.basevr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@Deprecated
public class ImageLoader {
    MemoryCache memoryCache=new MemoryCache();
    FileCache fileCache;
    /**
     * Target dimension in pixels used by decodeFile when choosing the sample size.
     */
    int requiredSize = 4096;

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; any exception is rethrown unchecked, so
     * getBitmap's inner catch handles it.
     */
    private static void copyStream(InputStream is, OutputStream os) {
        try {
            final byte[] bytes = new byte[1024];
            final int count = 1024;
            int len;
            while ((len = is.read(bytes, 0, count)) != -1) {
                os.write(bytes, 0, len);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void clearCache(boolean files) {
        memoryCache.clear();
        if (files) {
            fileCache.clear();
        }
    }

    public Bitmap getBitmap(String url) {

        // Only strings that start with "http" and contain "://" are fetched; anything else,
        // including null or empty, gives null.
        if (TextUtils.isEmpty(url) || (!url.startsWith("http") || !url.contains("://"))) {
            return null;
        }

        Bitmap bitmap=memoryCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }

        final File f = fileCache.getFile(url);
        // decodeFile yields null when the file does not exist yet, because opening it throws
        // FileNotFoundException, which is an IOException.
        bitmap = decodeFile(f);
        if (bitmap != null) {
            memoryCache.put(url, bitmap);
            return bitmap;
        }

        InputStream is = null;
        OutputStream os = null;
        try {
            final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            is = conn.getInputStream();
            try {
                os = new FileOutputStream(f);
                copyStream(is, os);
                bitmap = decodeFile(f);
            } catch (final Exception ex) {
                ex.printStackTrace();
                // The partly written file is deleted so later lookups do not find it.
                f.delete();
                // Caching to file failed, decode directly from the connection
                bitmap = BitmapFactory.decodeStream(is);
            }
        } catch (final Throwable ex) {
            ex.printStackTrace();
            // On OutOfMemoryError the memory cache is emptied to release the bitmaps it holds.
            if (ex instanceof OutOfMemoryError) {
                memoryCache.clear();
            }
        } finally {
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (bitmap != null) {
            memoryCache.put(url, bitmap);
        }
        return bitmap;
    }

    /**
     * Removes only the file copy; the memory cache keeps any bitmap it already holds for this URL.
     */
    public void removeBitmap(final String url) {
        if(!TextUtils.isEmpty(url)) {
            fileCache.remove(url);
        }
    }

    private Bitmap decodeFile(final File f) {
        try {
            final BitmapFactory.Options o = new BitmapFactory.Options();
            // First pass reads only the dimensions into outWidth and outHeight, without allocating
            // pixels.
            o.inJustDecodeBounds = true;
            final FileInputStream boundsStream = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(boundsStream, null, o);
            } finally {
                boundsStream.close();
            }
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            int scale = 1;
            // Halves both sides while both halves stay at least requiredSize. For 10000x9000 with
            // 4096, the halves 5000 and 4500 pass, giving scale 2; then 2500 < 4096 stops the
            // loop, so inSampleSize is 2.
            while (true) {
                if (width_tmp / 2 < requiredSize
                        || height_tmp / 2 < requiredSize) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // A fresh stream is opened because the bounds pass consumed and closed the first one.
            final FileInputStream stream = new FileInputStream(f);
            try {
                return BitmapFactory.decodeStream(stream, null, o2);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
