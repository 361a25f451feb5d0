/*
 * Describes a Retrofit service for sign-in, registration, provider linking and profile lookup;
 * every call suspends, and all but one return SessionData.
 */
package com.bravebex.authorization.common.source.remote

import com.bravebex.authorization.common.data.ProfileResponseData
import com.bravebex.authorization.common.data.SessionData

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

internal interface IBravebexAuthApi {

    companion object {
        /**
         * Retrofit resolves each relative path below against this base, and the trailing slash
         * keeps the version segment in the resolved URL.
         */
        val BRAVEBEX_AUTH_API_URL = "https://api.auth-backend.example/v2/"
    }

    @POST("auth/bravebex")
    suspend fun signInWithBravebexToken(@Body body: AuthApiRequest.Bravebex): SessionData

    /**
     * Sends no request body, unlike every other POST here.
     */
    @POST("register/bravebex")
    suspend fun signUpWithBravebex(): SessionData

    @POST("auth/facebook")
    suspend fun signInOrRegisterWithFacebookToken(@Body body: AuthApiRequest.Facebook): SessionData

    @POST("auth/firebase")
    suspend fun signInWithFirebaseToken(@Body body: AuthApiRequest.Firebase): SessionData

    @POST("register/firebase")
    suspend fun signUpWithFirebase(@Body body: AuthApiRequest.Firebase): SessionData

    /**
     * The only call that returns a profile instead of a session.
     */
    @GET("users/me")
    suspend fun getUserMe(): ProfileResponseData

    @POST("users/me/providers")
    suspend fun addProvider(@Body body: AuthApiRequest.Provider): SessionData

}
