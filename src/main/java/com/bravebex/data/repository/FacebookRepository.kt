/*
 * Passes Facebook sign-in through to the injected Facebook auth provider without changing it. The
 * provider gets the fragment and the activity-result data exactly as the caller supplied them. It
 * also gets the token for server sign-in or registration.
 */
package com.bravebex.data.repository

import android.content.Intent
import androidx.fragment.app.Fragment
import com.bravebex.authorization.facebook.coroutines.provider.IFacebookAuthProvider
import com.bravebex.authorization.facebook.coroutines.types.AuthTokenFacebook
import toothpick.InjectConstructor

@InjectConstructor
class FacebookRepository(
    private val facebookAuthProvider: IFacebookAuthProvider
) : IFacebookRepository {
    override suspend fun signInFacebook(fragment: Fragment): AuthTokenFacebook =
        facebookAuthProvider.signInFacebook(fragment)

    /**
     * Nullable data is forwarded as is.
     */
    override fun facebookOnActivityResultReceived(requestCode: Int, resultCode: Int, data: Intent?) =
        facebookAuthProvider.onActivityResultReceived(requestCode, resultCode, data)

    override suspend fun signInOrRegisterWithFacebookToken(token: AuthTokenFacebook) =
        facebookAuthProvider.signInOrRegisterWithFacebookToken(token)
}
