package a.a.a.b.d

import android.util.Log
import com.bravebex.eventsender.lib.LogLevel

/**
 * EventSender's logger: `b.b.a(level)` sets the level, `b.b.a(message)` logs at DEBUG and
 * `b.b.b(message)` at INFO; NONE logs nothing.
 */
object b {
    val b = Logger()

    class Logger {
        private var level = LogLevel.NONE

        fun a(level: LogLevel) {
            this.level = level
        }

        fun a(message: String) {
            if (level == LogLevel.DEBUG) Log.d(TAG, message)
        }

        fun b(message: String) {
            if (level == LogLevel.DEBUG || level == LogLevel.INFO) Log.i(TAG, message)
        }
    }

    private const val TAG = "EventSender"
}
