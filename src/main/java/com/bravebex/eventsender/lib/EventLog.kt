/*
 * Holds one shared Logger for EventSender, which stays silent until setLevel raises its level.
 */
package com.bravebex.eventsender.lib

import android.util.Log

/**
 * EventSender's logger: `EventLog.logger.setLevel(level)` sets the level, `debug(message)` logs at
 * DEBUG and `info(message)` at INFO; NONE logs nothing.
 */
object EventLog {
    val logger = Logger()

    class Logger {
        // Starts at NONE, so nothing is logged until setLevel is called.
        private var level = LogLevel.NONE

        fun setLevel(level: LogLevel) {
            this.level = level
        }

        fun debug(message: String) {
            // DEBUG logs both levels, INFO logs only info, and NONE or any other level logs
            // nothing.
            if (level == LogLevel.DEBUG) Log.d(TAG, message)
        }

        fun info(message: String) {
            if (level == LogLevel.DEBUG || level == LogLevel.INFO) Log.i(TAG, message)
        }
    }

    private const val TAG = "EventSender"
}
