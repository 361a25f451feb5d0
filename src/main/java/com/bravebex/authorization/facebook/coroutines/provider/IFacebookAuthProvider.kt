package com.bravebex.authorization.facebook.coroutines.provider

import android.content.Intent
import androidx.fragment.app.Fragment
import com.bravebex.authorization.facebook.coroutines.types.AuthTokenFacebook

interface IFacebookAuthProvider {
    /**
     * Sign in to Facebook and return access token
     *
     * @param fragment fragment from which sign in process is from.
     * @param permissions permissions for Facebook authorization
     *
     * @return Facebook token needed for further authentication.
     */
    suspend fun signInFacebook(
        fragment: Fragment,
        permissions: List<String> = listOf("public_profile", "email")
    ) : AuthTokenFacebook

    /**
     * Exchanges the Facebook token for a Bravebex session token and stores it.
     */
    suspend fun signInOrRegisterWithFacebookToken(token: AuthTokenFacebook)

    /**
     * Must be forwarded from the host's activity result, or the Facebook sign-in never resumes.
     */
    fun onActivityResultReceived(requestCode: Int, resultCode: Int, data: Intent?)

    fun logout()
}
