/*
 * Retrofit service contract for the backend: a health check, posting an inbox report and a
 * multipart avatar upload, all suspend calls returning no body.
 */
package com.bravebex.data.remote.api

import com.bravebex.data.remote.entity.InboxData
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface IBravebexApi {
    companion object {
        val BRAVEBEX_API_URL = "https://api.service.example/"
    }

    /**
     * The leading slash makes this path resolve from the host root rather than the base URL's
     * path.
     */
    @GET("/v4/auth/check-update")
    suspend fun checkHealth()

    @POST("v2/inbox")
    suspend fun reportMessage(@Body body: InboxData)

    @Multipart
    @POST("v2/users/me/avatar")
    suspend fun uploadUserAvatar(@Part filePart: MultipartBody.Part)
}
