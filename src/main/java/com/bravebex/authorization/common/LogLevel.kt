/*
 * Enumerates three log levels; declaration order fixes their ordinals, DEBUG lowest.
 */
package com.bravebex.authorization.common

enum class LogLevel {
    DEBUG,
    INFO,
    NONE
}
