/*
 * Maps URLs to files in one flat cache directory, which the constructor picks once: a folder on
 * external storage when that storage is mounted, otherwise the app's private cache directory.
 * fileFor and removeFile derive the same name from a URL, so they always agree on which file
 * belongs to it.
 */
package in.bravebex.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        if (Environment.getExternalStorageState().equals("mounted")) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), "TTImages_cache");
        } else {
            cacheDir = context.getCacheDir();
        }

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File fileFor(String url) {
        // The name is the URL's decimal hash code, which may be negative, so URLs with equal hash
        // codes share one file.
        String fileName = String.valueOf(url.hashCode());
        File cacheFile = new File(cacheDir, fileName);

        return cacheFile;
    }

    public void clear() {
        File[] files = cacheDir.listFiles();

        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void removeFile(String url) {
        String fileName = String.valueOf(url.hashCode());
        File cacheFile = new File(cacheDir, fileName);

        if ((cacheFile.exists()) && (cacheFile.isFile())) {
            cacheFile.delete();
        }
    }
}
