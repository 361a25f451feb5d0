package com.bravebex.android_core

/**
 * Log level setting.
 */
enum class LogLevel {
    /**
     * Entries run from most to least verbose; NONE stays last.
     */
    DEBUG,

    INFO,

    /**
     * Don't log anything.
     */
    NONE
}
