/*
 * Links each ErrorCode to an Android string resource for text shown to users and to a fixed
 * English message, which ErrorData.toString uses. getById goes from a raw int, through ErrorCode's
 * exact or range-based lookup, to the one ErrorType that carries the resulting code.
 */
package com.bravebex.android_core.error

import com.bravebex.core.R

/**
 * Each ErrorCode constant has exactly one entry here; getByCode depends on this.
 */
enum class ErrorType(
        val code: ErrorCode,
        val stringRes: Int,
        val message: String
) {
    /**
     * The empty message leaves ErrorData.toString with nothing between the name and the extra
     * text.
     */
    NoError(
            ErrorCode.NoError,
            R.string.NoError,
            ""
    ),
    UnknownError(
            ErrorCode.UnknownError,
            R.string.UnknownError,
            "Unknown error occurred"
    ),
    /**
     * Uses the same string resource as UnknownError, so users see the same text; only the logged
     * message differs.
     */
    UrlEmpty(
            ErrorCode.UrlEmpty,
            R.string.UnknownError,
            "Internal error. URL is empty"
    ),
    HttpBadRequest(
            ErrorCode.HttpBadRequest,
            R.string.HttpBadRequest,
            "Bad Request"
    ),
    HttpUnauthorized(
            ErrorCode.HttpUnauthorized,
            R.string.HttpUnauthorized,
            "Unauthorized"
    ),
    HttpForbidden(
            ErrorCode.HttpForbidden,
            R.string.HttpForbidden,
            "Forbidden"
    ),
    HttpNotFound(
            ErrorCode.HttpNotFound,
            R.string.HttpNotFound,
            "Not Found"
    ),
    HttpRequestTimeout(
            ErrorCode.HttpRequestTimeout,
            R.string.HttpRequestTimeout,
            "Request Timeout"
    ),
    HttpInternalServerError(
            ErrorCode.HttpInternalServerError,
            R.string.HttpInternalServerError,
            "Internal Server Error"
    ),
    HttpNotImplemented(
            ErrorCode.HttpNotImplemented,
            R.string.HttpNotImplemented,
            "Not Implemented"
    ),
    HttpBadGateway(
            ErrorCode.HttpBadGateway,
            R.string.HttpBadGateway,
            "Bad Gateway"
    ),
    HttpServiceUnavailable(
            ErrorCode.HttpServiceUnavailable,
            R.string.HttpServiceUnavailable,
            "Service Unavailable"
    ),
    HttpGatewayTimeout(
            ErrorCode.HttpGatewayTimeout,
            R.string.HttpGatewayTimeout,
            "Gateway Timeout"
    ),
    /**
     * Also reached for any code from 100 to 499 that has no entry of its own, such as 418.
     */
    HttpUnknownError(
            ErrorCode.HttpUnknownError,
            R.string.HttpOtherError,
            "Unknown network error"
    ),
    HttpServerUnknownError(
            ErrorCode.HttpServerUnknownError,
            R.string.HttpServerOtherError,
            "Unknown network server error"
    ),
    FileUnknownError(
            ErrorCode.FileUnknownError,
            R.string.FileOtherError,
            "Unknown file system error"
    ),
    FileIoError(
            ErrorCode.FileIoError,
            R.string.FileIoError,
            "File I/O error has occurred"
    ),
    FileZipError(
            ErrorCode.FileZipError,
            R.string.FileZipError,
            "ZIP format error has occurred"
    ),
    FileNotFound(
            ErrorCode.FileNotFound,
            R.string.FileNotFound,
            "File not found"
    ),
    FileNotFoundInZip(
            ErrorCode.FileNotFoundInZip,
            R.string.FileNotFoundInZip,
            "File not found in zip archive"
    );

    companion object {

        /**
         * A null id gives UnknownError without any lookup. For example, 404 gives HttpNotFound,
         * 503 gives HttpServiceUnavailable and 1500 gives FileUnknownError.
         */
        fun getById(id: Int?): ErrorType = id
                ?.let {
                    getByCode(ErrorCode.getById(it))
                } ?: UnknownError

        /**
         * first throws NoSuchElementException when no entry has the code, so every new ErrorCode
         * constant needs its own entry here.
         */
        private fun getByCode(code: ErrorCode): ErrorType = values()
                .first { it.code == code }
    }
}
