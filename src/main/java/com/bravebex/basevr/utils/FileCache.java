/*
 * Stores bitmaps as JPEG files in one directory, on external storage when it is mounted and in the
 * app's cache directory otherwise. Each file is named by the decimal hashCode of its key. getFile
 * returns a File that may not exist yet, put writes it, and remove and clear delete one entry or
 * every entry.
 */
package com.bravebex.basevr.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        //Find the dir to save cached images
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), "TTImages_cache");
        else
            cacheDir = context.getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public void clear() {
        final File[] files = cacheDir.listFiles();
        // listFiles returns null when the directory is missing or unreadable, so clear then does
        // nothing.
        if (files == null) {
            return;
        }

        for (final File file : files) {
            file.delete();
        }
    }

	/**
	 * Keys with equal hashCode share one file, so a later put overwrites the earlier entry.
	 */
	public File getFile(final String key) {
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    public void put(final String key, final Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getFile(key).getAbsolutePath());
            // Quality 100 is the highest JPEG setting; any exception is only printed, which can
            // leave a partly written file behind.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (final Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (final IOException exception) {
                exception.printStackTrace();
            }
        }
    }

    public void remove(final String key) {
        // Uses the same hashCode naming as getFile; a missing path or a directory of that name is
        // left alone.
        final String md5 = String.valueOf(key.hashCode());
        File f = new File(cacheDir, md5);
        if(f.exists() && f.isFile()) {
            f.delete();
        }
    }
}
