/*
 * Contract for Facebook sign-in: get a token from a fragment, forward activity results, and then
 * sign in or register with that token.
 */
package com.bravebex.data.repository

import android.content.Intent
import androidx.fragment.app.Fragment
import com.bravebex.authorization.facebook.coroutines.types.AuthTokenFacebook

interface IFacebookRepository {
    suspend fun signInFacebook(fragment: Fragment): AuthTokenFacebook

    fun facebookOnActivityResultReceived(requestCode: Int, resultCode: Int, data: Intent?)

    suspend fun signInOrRegisterWithFacebookToken(token: AuthTokenFacebook)
}
