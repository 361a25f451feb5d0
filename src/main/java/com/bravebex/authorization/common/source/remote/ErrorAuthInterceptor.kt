/*
 * Turns selected HTTP status codes into AuthException subtypes thrown from the OkHttp call, so
 * callers of the Retrofit service catch typed errors. Every other status, including other errors,
 * passes through unchanged.
 */
package com.bravebex.authorization.common.source.remote

import com.bravebex.authorization.common.AuthException
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

internal class ErrorAuthInterceptor : Interceptor {

    companion object {
        private const val ERROR_RESPONSE_UNAUTHORIZED = 401
        private const val ERROR_RESPONSE_FORBIDDEN = 403
        private const val ERROR_RESPONSE_NOT_FOUND = 404

        private const val ERROR_RESPONSE_NO_USER_FOUND = 400

        private const val ERROR_CODE_APP_VERSION_OUTDATED = 419
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())

        // 401 and 403 both map to Unauthorized carrying the actual code. 400 is treated as an
        // unregistered user and 419 as an outdated app version. A 500 response is returned as is.
        return when (val errorCode = response.code()) {
            ERROR_RESPONSE_UNAUTHORIZED, ERROR_RESPONSE_FORBIDDEN -> {
                throw AuthException.Unauthorized(errorCode)
            }
            ERROR_RESPONSE_NO_USER_FOUND -> {
                throw AuthException.NotRegistered(errorCode)
            }
            ERROR_CODE_APP_VERSION_OUTDATED -> {
                throw AuthException.AppVersionOutdated()
            }
            ERROR_RESPONSE_NOT_FOUND -> {
                throw AuthException.NotFound()
            }
            else -> response
        }
    }
}
