/*
 * Logging contract: errors carry their exception, info lines carry only text.
 */
package com.bravebex.infrastructure

interface IAppLogger {
    fun error(message: String, exception: Throwable)

    fun info(message: String)
}
