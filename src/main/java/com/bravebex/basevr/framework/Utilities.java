/*
 * Stateless static helpers for rendering and app code: linear interpolation overloads, angle and
 * arc geometry, and vector and quaternion math on float arrays that write into caller-supplied
 * destination arrays. It also covers bitmap downsampling factors, reading assets or streams into
 * UTF-8 strings, and human-readable elapsed times. A small disk cache addresses bitmap files as
 * cacheDir/key/path.hashCode(). Its delete, get and exists calls share one lock so those three
 * never interleave.
 */
package com.bravebex.basevr.framework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.bravebex.basevr.utils.FdLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Utilities
{
    /**
     * Multiplies before the integer division, so precision is kept but the result truncates: frame
     * 5 of 0..10 from 0 to 3 gives 3*5/10 = 1. Frames outside the range extrapolate.
     */
    public static int interpolate(int frame, int startFrame, int endFrame, int startValue, int endValue) {
        if(endValue == startValue || startFrame == endFrame) {
            return startValue;
        }

        return startValue + (endValue - startValue) * (frame - startFrame) / (endFrame - startFrame);
    }

    public static double interpolate(long frame, long startFrame, long endFrame, double startValue, double endValue) {
        if(endValue == startValue || startFrame == endFrame) {
            return startValue;
        }

        return startValue + (endValue - startValue) * (frame - startFrame) / (endFrame - startFrame);
    }

    public static float interpolate(float frame, float startFrame, float endFrame, float startValue, float endValue) {
        if(endValue == startValue || startFrame == endFrame) {
            return startValue;
        }

        return startValue + (endValue - startValue) * (frame - startFrame) / (endFrame - startFrame);
    }

    /**
     * The float casts avoid integer division: frame 5 of 0..10 from 0 to 3 gives 1.5 here instead
     * of 1.
     */
    public static float interpolate(int frame, int startFrame, int endFrame, float startValue, float endValue) {
        if(endValue == startValue || startFrame == endFrame) {
            return startValue;
        }

        return startValue + (endValue - startValue) * (float)(frame - startFrame) / (float)(endFrame - startFrame);
    }

    /**
     * Tries angleEnd shifted by 0, +2π and -2π and subtracts the one nearest angleStart, giving
     * the shortest signed difference. For example, start 0.1 and end 6.2: the -2π copy is -0.083,
     * nearest, so the result is about 0.183 rather than -6.1.
     */
    public static float getDifferenceAngle(float angleEnd, float angleStart)
    {
        // 6.2831855f is 2 * PI
        float angleEndPlus = angleEnd + 6.2831855f;
        float angleEndMinus = angleEnd - 6.2831855f;
        float diff0 = Math.abs(angleStart - angleEnd);
        float diffP = Math.abs(angleStart - angleEndPlus);
        float diffM = Math.abs(angleStart - angleEndMinus);

        if(diffP < diffM)
            return angleStart - (diffP < diff0 ? angleEndPlus : angleEnd);
        else
            return angleStart - (diffM < diff0 ? angleEndMinus : angleEnd);
    }

    /**
     * Treats sd as the circle radius: sd 5 and chord 8 give 5 - sqrt(25 - 16) = 2. A chord longer
     * than 2*sd makes the root NaN.
     */
    public static float getSagitta(float sd, float chord)
    {
        return sd - (float) Math.sqrt(Math.pow(sd, 2) - Math.pow(chord / 2, 2));
    }

    /**
     * An inverse lookup: x is located among the ys, which must ascend, and the matching xs value
     * is returned. With xs {0,10}, ys {0,1} and x 0.5, the loop interpolates to 5. Values at or
     * below ys[0] return xs[0], values past the end return the last xs, and empty arrays fall
     * through to 0.
     */
    public static float interpolate(float[] xs, float[] ys, float x)
    {
        if(ys == null || xs == null || xs.length != ys.length) {
            return 0;
        }

        for (int i = 0, size = xs.length; i < size; i++) {
            // Checking the last index here keeps ys[i + 1] below from reading past the array.
            if (x <= ys[i] || i == size - 1) {
                return xs[i];
            } else if (x < ys[i + 1]) {
                return interpolate(x, ys[i], ys[i + 1], xs[i], xs[i + 1]);
            }
        }

        return 0;
    }

    /**
     * position picks a byte counted from the low end, so for an ARGB int 0 is blue and 3 is alpha.
     * For 0xFF804020 with position 1 the byte is 0x40, giving 64/255 ≈ 0.25. The mask also strips
     * the sign extension of >>.
     */
    public static float getColorComponent(int color, int position) {
        return ((color >> position * 8) & 0xff) / 255f;
    }

    /**
     * Expects outWidth and outHeight already filled in. It doubles the factor until both halved
     * dimensions fit, so the result is a power of two. A 4000x3000 image with a 1000x1000 request
     * goes 1, 2, 4 and stops at 4, giving 1000x750.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            while ((height / inSampleSize) > reqHeight
                    || (width / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Returns null if opening or reading fails. The stream is closed either way, and errors from
     * close are ignored.
     */
    public static String readAssetFile(AssetManager assetManager, String fileName) {
        InputStream inputStream = null;
        String result = null;

        try {
            inputStream = assetManager.open(fileName);
            result = readString(inputStream);
        }catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /**
     * Buffers every chunk and decodes once at the end, so a UTF-8 character split across two reads
     * still decodes correctly. The caller keeps ownership of inputStream, which is not closed
     * here. Returns null on error.
     */
    public static String readString(InputStream inputStream) {
        ByteArrayOutputStream outputStream = null;

        try {
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[10000];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            return new String(outputStream.toByteArray(), "UTF-8");
        }catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static boolean find(String[] items, String string) {
        for(String item: items) {
            // Calling equals on string lets items hold nulls, but a null string throws.
            if(string.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the angle at vertex (x2, y2) between the rays to the other two points, in radians
     * from 0 to π. For (1,0), (0,0), (0,1) the dot product is 0, so the result is π/2. A
     * zero-length ray divides by zero and yields NaN.
     */
    public static double getAngle(double x1, double y1, double x2, double y2, double x3, double y3) {
        double vector1X = x1 - x2;
        double vector2X = x3 - x2;
        double vector1Y = y1 - y2;
        double vector2Y = y3 - y2;

        double dotProduct = vector1X * vector2X + vector1Y * vector2Y;
        double cosAlpha = dotProduct / (Math.sqrt(vector1X * vector1X + vector1Y * vector1Y) * Math.sqrt(vector2X * vector2X + vector2Y * vector2Y));
        return Math.acos(cosAlpha);
    }

    public static boolean appInstalledOrNot(Activity activity, String uri) {
        PackageManager packageManager = activity.getPackageManager();
        boolean packageInstalled;
        try {
            // uri is used as a package name; only a NameNotFoundException means the package is
            // absent.
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            packageInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            packageInstalled = false;
        }
        return packageInstalled;
    }

    public static float dotProduct(float[] a, float[] b) {
        float result = 0;

        // Null or mismatched arrays return 0, which looks the same as an orthogonal pair.
        if(a == null || b == null || a.length != b.length) {
            return result;
        }

        for(int i = 0; i < a.length; i++) {
            result += a[i] * b[i];
        }

        return result;
    }

    /**
     * dst must be at least as long as src. It may be src itself, since each index is read before
     * it is written.
     */
    public static void product(float[] src, float value, float[] dst) {
        if(src == null) {
            return;
        }
        for(int i = 0; i < src.length; i++) {
            dst[i] = src[i] * value;
        }
    }

    /**
     * A zero-length vector leaves dst untouched. {3,4} has length 5 and becomes {0.6,0.8}.
     */
    public static void normalizeVector(float[] src, float[] dst) {
        if(src == null) {
            return;
        }
        float v = (float)Math.sqrt(dotProduct(src, src));
        if(Float.compare(v, 0) == 0) {
            return;
        }
        for(int i = 0; i < src.length; i++) {
            dst[i] = src[i] / v;
        }
    }

    /**
     * result may alias either input, because each element is read before it is written.
     */
    public static void subVector(float[] a, float[] b, float[] result) {
        if(a == null || b == null || a.length != b.length) {
            return;
        }

        for(int i = 0; i < a.length; i++) {
            result[i] = a[i] - b[i];
        }
    }

    public static void addVector(float[] a, float[] b, float[] result) {
        if(a == null || b == null || a.length != b.length) {
            return;
        }

        for(int i = 0; i < a.length; i++) {
            result[i] = a[i] + b[i];
        }
    }

    /**
     * Normalized linear interpolation: result = normalize(q0 + factor*(q1 - q0)). A factor outside
     * 0..1 or any null array returns without writing result. With factor 0 the result is q0
     * normalized.
     */
    public static void interpolateQuaternion(float[] q0, float[] q1, float factor, float[] result) {
        if(q0 == null || q1 == null || result == null || factor > 1 || factor < 0) {
            return;
        }

        // q0 is copied because result, which may be q0 itself, gets overwritten before q0 is used.
        float[] q = Arrays.copyOf(q0, q0.length);
        if(dotProduct(q, q1) < 0) { // короткий путь
            // Negating q1 into result gives the same rotation, and q1 then points at result. The
            // subtraction still works because it reads each element before writing it.
            product(q1, -1, result);
            q1 = result;
        }
        subVector(q1, q, result);
        product(result, factor, result);
        addVector(q, result, result);
        normalizeVector(result, result);
    }

    /**
     * Guards only the delete, get and exists calls. getCachedBitmapFile just builds the path
     * without locking.
     */
    private static final Object diskCacheLock = new Object();
    public static boolean deleteCachedBitmap(Context context, String key, String path) {
        synchronized (diskCacheLock) {
            try {
                // Key "thumbs" and a path whose hashCode is 12345 map to <cache>/thumbs/12345.
                File file = Utilities.getDiskCacheDir(context, key + File.separator + path.hashCode());
                if (file != null && file.isFile() && file.exists()) {
                    file.delete();
                    return true;
                }
            }catch (Exception e) {
                FdLog.e("fftf", e);
            }
        }
        return false;
    }
    public static Bitmap getCachedBitmap(Context context, String key, String path) {
        synchronized (diskCacheLock) {
            try {
                File file = Utilities.getDiskCacheDir(context, key + File.separator + path.hashCode());
                if (file != null && file.isFile() && file.exists()) {
                    // decodeFile can itself return null for an undecodable file, just as a missing
                    // file or an exception does.
                    return BitmapFactory.decodeFile(file.getAbsolutePath());
                }
            }catch (Exception e) {
                FdLog.e("fftf", e);
            }
        }
        return null;
    }
    public static boolean existsCachedBitmap(Context context, String key, String path) {
        synchronized (diskCacheLock) {
            try {
                File file = Utilities.getDiskCacheDir(context, key + File.separator + path.hashCode());
                if (file != null && file.isFile() && file.exists()) {
                    return true;
                }
            }catch (Exception e) {
                FdLog.e(e);
            }
            return false;
        }
    }
    public static File getCachedBitmapFile(Context context, String key, String path) {
        File file = Utilities.getDiskCacheDir(context, key + File.separator + path.hashCode());
        return file;
    }
    /**
     * Prefers the external cache when storage is mounted or not removable. A null external
     * directory throws inside the try, is logged, and falls back to the internal cache. Returns
     * null only if both are unavailable, and never creates the directory.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            try {
                cachePath = context.getExternalCacheDir().getPath();
            }catch (Exception e) {
                FdLog.e(e);
            }
        }
        if(TextUtils.isEmpty(cachePath)) {
            try {
                cachePath = context.getCacheDir().getPath();
            }catch (Exception e) {
                FdLog.e(e);
            }
        }
        if(TextUtils.isEmpty(cachePath)) {
            return null;
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    public static float getWidthByAngle(float baseWidth, double angle)
    {
        // Plain product; baseWidth 2 and angle 0.5 give 1.
        return (float) (baseWidth * angle);
    }

    /**
     * Durations of two days or more show the locale date. Otherwise the resolution handed to
     * DateUtils matches the duration's size: three hours ago selects hour resolution, giving text
     * like "3 hours ago". Future timestamps, with a negative duration, fall into the seconds
     * branch.
     */
    public static String getReadableDuration(long timestamp) {
        long duration =  System.currentTimeMillis() - timestamp;
        FdLog.d("fftf", "getDate, timestampt: " + timestamp + "  duration: " + duration);

        if(duration >= TimeUnit.DAYS.toMillis(2)) {
            return SimpleDateFormat.getDateInstance().format(new Date(timestamp));
        }

        if(
            duration >= TimeUnit.DAYS.toMillis(1)
        ) {
            duration = TimeUnit.DAYS.toMillis(1);
        }
        else if(
            duration >= TimeUnit.HOURS.toMillis(1)
        ) {
            duration = TimeUnit.HOURS.toMillis(1);
        }
        else if(
            duration >= TimeUnit.MINUTES.toMillis(1)
        ) {
            duration = TimeUnit.MINUTES.toMillis(1);
        }
        else {
            duration = TimeUnit.SECONDS.toMillis(1);
        }

        CharSequence result = DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), duration);
        return result.toString();
    }


    // Viewer type of an activity: 1 (Daydream) when it was started in Daydream VR mode, else 0 (Cardboard).
    public static int getViewerType(Activity activity) {
        return activity.getIntent() != null
                && activity.getIntent().hasCategory("com.google.intent.category.DAYDREAM") ? 1 : 0;
    }
}
