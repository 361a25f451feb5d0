/*
 * Sends app log messages to Crashlytics: an error logs its message at priority 10000 under an
 * Exception tag and then the throwable, and info logs the bare message.
 */
package com.bravebex.utils

import com.crashlytics.android.Crashlytics
import com.bravebex.infrastructure.IAppLogger

class StaticLogger : IAppLogger {
    override fun error(message: String, exception: Throwable) {
        Crashlytics.log(10000, "Exception", message)
        Crashlytics.logException(exception)
    }

    override fun info(message: String) {
        Crashlytics.log(message)
    }

    data class ErrorIsLoggedEvent(val value: String)
}
