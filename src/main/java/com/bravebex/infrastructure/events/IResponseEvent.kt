/*
 * Pairs a response with its originating request and an integer status code.
 */
package com.bravebex.infrastructure.events

interface IResponseEvent<out T: IRequestEvent> {
    val request: T
    val status: Int

    companion object {
        val SUCCESS = 10
        val PERMANENT_ERROR = 20
        val TEMPORARY_ERROR = 30
    }
}
