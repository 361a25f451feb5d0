/*
 * Logger that accepts info and error messages and discards them all.
 */
package com.bravebex.infrastructure

class EmptyLogger : IAppLogger {
    override fun info(message: String) {

    }

    override fun error(message: String, exception: Throwable) {

    }
}
