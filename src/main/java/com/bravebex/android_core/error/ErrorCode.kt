/*
 * Gives names to integer error codes: HTTP statuses, file errors, and negative codes for the
 * general cases. getById turns any int into a constant, falling back by range when there is no
 * exact match.
 */
package com.bravebex.android_core.error

enum class ErrorCode(val code: Int) {
    NoError(0),
    UnknownError(-1),
    UrlEmpty(1),

    HttpBadRequest(400),
    HttpUnauthorized(401),
    HttpForbidden(403),
    HttpNotFound(404),
    HttpRequestTimeout(408),
    HttpInternalServerError(500),
    HttpNotImplemented(501),
    HttpBadGateway(502),
    HttpServiceUnavailable(503),
    HttpGatewayTimeout(504),
    HttpUnknownError(-10),
    HttpServerUnknownError(-11),

    FileUnknownError(-1000),
    FileIoError(1001),
    FileNotFound(1002),
    FileZipError(1003),
    FileNotFoundInZip(1004);

    companion object {

        /**
         * A code that matches no constant, or more than one, is mapped by range. For example, 418
         * gives HttpUnknownError, 599 gives HttpServerUnknownError, 1500 gives FileUnknownError
         * and 42 gives UnknownError, while -10 matches HttpUnknownError exactly.
         */
        fun getById(code: Int): ErrorCode {
            return values()
                    .filter { it.code == code }
                    .let {
                        when {
                            it.size == 1 -> it[0]
                            else -> null
                        }
                    }
                    ?: when (code) {
                        in 100 until 500 -> HttpUnknownError
                        in 500 until 600 -> HttpServerUnknownError
                        in 1000 until 2000 -> FileUnknownError
                        else -> UnknownError
                    }
        }
    }
}
