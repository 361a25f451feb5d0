/*
 * Fetches bitmaps by URL through three tiers: the in-memory cache, then a file in the disk cache,
 * then an HTTP download written to that file and decoded from it. Disk reads go through
 * decodeSampled, which downsamples very large images and returns null for a missing file; that
 * null is what sends loadBitmap to the network. Failures end in a null result rather than an
 * exception. clearCache and removeCached let callers evict entries.
 */
package in.bravebex.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {

    MemoryCache memoryCache = new MemoryCache();
    FileCache fileCache;
    /**
     * Side length in pixels that decodeSampled compares halved sizes against; see the trace there.
     */
    int sampleThreshold = 4096;

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
    }

    /**
     * Copies in 1 KB chunks until read returns -1. Any exception ends the copy and is rethrown
     * unchecked, and the output keeps whatever bytes were already written.
     */
    private static void copyStream(InputStream input, OutputStream output) {
        try {
            byte[] buffer = new byte[1024];
            int numRead = 0;

            while (true) {
                numRead = input.read(buffer, 0, 1024);
                if (numRead == -1) {
                    return;
                }

                output.write(buffer, 0, numRead);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void closeQuietly(InputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap loadBitmap(String url) {
        Bitmap bitmap;

        if ((TextUtils.isEmpty(url)) || (!url.startsWith("http")) || (!url.contains("://"))) {
            bitmap = null;
        } else {
            InputStream inputStream = null;
            bitmap = memoryCache.getBitmap(url);

            if (bitmap == null) {
                File cacheFile = fileCache.fileFor(url);
                // A null here means no usable cached file, because it is missing or does not
                // decode, so the image is downloaded.
                bitmap = decodeSampled(cacheFile);

                if (bitmap == null) {
                    OutputStream outputStream = null;
                    try {
                        // Both timeouts are 30 seconds; a timeout or connection failure reaches
                        // the Throwable handler and returns null.
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(30000);
                        connection.setReadTimeout(30000);
                        connection.setInstanceFollowRedirects(true);
                        inputStream = connection.getInputStream();
                        try {
                            outputStream = new FileOutputStream(cacheFile);
                            // The download overwrites the cache file, and decoding from that file
                            // applies the same downsampling as a cache hit.
                            copyStream(inputStream, outputStream);
                            bitmap = decodeSampled(cacheFile);
                            return bitmap;
                        } catch (Exception e) {
                            // Caching to disk failed, decode straight from the network stream
                            e.printStackTrace();
                            // Deleting the partial file keeps a truncated copy from being read as
                            // a cache hit later.
                            cacheFile.delete();
                            bitmap = BitmapFactory.decodeStream(inputStream);
                            return bitmap;
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        // On OutOfMemoryError the memory cache is emptied to free heap before null
                        // is returned.
                        if ((t instanceof OutOfMemoryError)) {
                            memoryCache.clear();
                        }
                        bitmap = null;
                        return bitmap;
                    } finally {
                        // The finally block runs after each return above, so both streams are
                        // closed whichever path produced the result.
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Reads only the bounds first, then decodes once with a power-of-two sample size. For a 10000
     * x 9000 image, 5000 and 4500 are both at least 4096, so sizes halve to 5000 x 4500 with
     * sample size 2; then 2500 is below 4096 and the decode uses 2. An image with either side
     * under 8192 decodes at full size. A missing file throws FileNotFoundException and yields
     * null; a file that is not an image reports -1 bounds, passes the test at once and decodes to
     * null.
     */
    private Bitmap decodeSampled(File file) {
        int sampleSize = 1;
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(file);
            try {
                BitmapFactory.decodeStream(boundsStream, null,
                        boundsOptions);
            } finally {
                closeQuietly(boundsStream);
            }
            int width = boundsOptions.outWidth;
            int height = boundsOptions.outHeight;
            // Halve the size until one side would drop below the threshold
            while (true) {
                if ((width / 2 < sampleThreshold)
                        || (height / 2 < sampleThreshold)) {
                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                    decodeOptions.inSampleSize = sampleSize;
                    FileInputStream decodeStream = new FileInputStream(file);
                    try {
                        bitmap = BitmapFactory.decodeStream(decodeStream,
                                null, decodeOptions);
                    } finally {
                        closeQuietly(decodeStream);
                    }

                    return bitmap;
                } else {
                    width /= 2;
                    height = (height / 2);
                    sampleSize = (sampleSize * 2);
                }
            }

        } catch (FileNotFoundException e) {

        }
        return bitmap;
    }

    public void clearCache(boolean clearDiskCache) {
        // Memory is always cleared; disk files only when the flag is true.
        memoryCache.clear();
        if (clearDiskCache) {
            fileCache.clear();
        }
    }

    public void removeCached(String url) {
        // Only the disk file is removed; a bitmap for this URL in the memory cache is left in
        // place.
        if (!TextUtils.isEmpty(url)) {
            fileCache.removeFile(url);
        }
    }
}
