/*
 * Contract for suspending remote calls: report, avatar upload, health check.
 */
package com.bravebex.data.remote

import okhttp3.MultipartBody

interface IBravebexProvider {
    suspend fun sendReport(message: String)
    suspend fun uploadUserAvatar(multipartBody: MultipartBody.Part)
    suspend fun checkHealth()
}
