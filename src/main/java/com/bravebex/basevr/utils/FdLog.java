/*
 * Forwards each logging call unchanged to the infrastructure FdLog, with the same overloads, so
 * engine code under basevr logs through one place. Availability is shared: setAvailable here turns
 * the app's logger on or off for every caller.
 */
package com.bravebex.basevr.utils;

/** The engine's name for the app's logger: every call goes to {@link com.bravebex.infrastructure.FdLog}. */
public final class FdLog {
    private FdLog() {
    }

    /**
     * Reads the infrastructure logger's flag, since no state is kept here.
     */
    public static boolean isAvailable() {
        return com.bravebex.infrastructure.FdLog.isAvailable();
    }

    public static void setAvailable(boolean value) {
        com.bravebex.infrastructure.FdLog.setAvailable(value);
    }

    /**
     * The one-argument forms pass no tag, so the tag is left to the infrastructure logger.
     */
    public static void d(String message) {
        com.bravebex.infrastructure.FdLog.d(message);
    }

    public static void d(String tag, String message) {
        com.bravebex.infrastructure.FdLog.d(tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        com.bravebex.infrastructure.FdLog.d(tag, message, throwable);
    }

    public static void i(String tag, String message) {
        com.bravebex.infrastructure.FdLog.i(tag, message);
    }

    public static void w(String tag, String message) {
        com.bravebex.infrastructure.FdLog.w(tag, message);
    }

    public static void w(String tag, String message, Throwable throwable) {
        com.bravebex.infrastructure.FdLog.w(tag, message, throwable);
    }

    public static void e(String message) {
        com.bravebex.infrastructure.FdLog.e(message);
    }

    /**
     * A bare throwable goes on with neither tag nor message.
     */
    public static void e(Throwable throwable) {
        com.bravebex.infrastructure.FdLog.e(throwable);
    }

    public static void e(String tag, String message) {
        com.bravebex.infrastructure.FdLog.e(tag, message);
    }

    public static void e(String tag, Throwable throwable) {
        com.bravebex.infrastructure.FdLog.e(tag, throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        com.bravebex.infrastructure.FdLog.e(tag, message, throwable);
    }
}
