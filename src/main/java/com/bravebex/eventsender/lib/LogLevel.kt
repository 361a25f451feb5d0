package com.bravebex.eventsender.lib

/**
 * Necessary log levels for library
 */
enum class LogLevel {
    /**
     * Declaration order fixes ordinals; reordering changes any ordinal-based comparison.
     */
    DEBUG,

    /**
     * Using for all important logs
     */
    INFO,

    /**
     * Using for not logging
     */
    NONE
}
