/*
 * Wraps android.util.Log in static calls that are all dropped while a single process-wide flag is
 * off. The flag starts on and is changed with setAvailable. The one-argument forms log under the
 * tag "FdLog". Every message passes through String.valueOf, so a null message is logged as the
 * text "null" instead of failing.
 */
package com.bravebex.infrastructure;

import android.util.Log;

public final class FdLog {
    private static boolean available = true;

    private FdLog() {
    }

    public static boolean isAvailable() {
        return available;
    }

    public static void setAvailable(boolean value) {
        available = value;
    }

    public static void d(String message) {
        d("FdLog", message);
    }

    public static void d(String tag, String message) {
        if (available) Log.d(tag, String.valueOf(message));
    }

    public static void d(String tag, String message, Throwable throwable) {
        if (available) Log.d(tag, String.valueOf(message), throwable);
    }

    public static void i(String tag, String message) {
        if (available) Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        if (available) Log.w(tag, String.valueOf(message));
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (available) Log.w(tag, String.valueOf(message), throwable);
    }

    public static void e(String message) {
        e("FdLog", message);
    }

    public static void e(Throwable throwable) {
        e("FdLog", throwable);
    }

    public static void e(String tag, String message) {
        if (available) Log.e(tag, String.valueOf(message));
    }

    /**
     * With no message given, the throwable's own toString becomes the message line, and its stack
     * trace follows.
     */
    public static void e(String tag, Throwable throwable) {
        if (available) Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (available) Log.e(tag, String.valueOf(message), throwable);
    }
}
