/*
 * Runs FacebookAuthProvider.signInFacebook in a coroutine with a real AppCompatActivity and an
 * attached fragment. The test answers the Facebook login intent the provider starts and checks the
 * Result the coroutine ends with. HostFragment passes onActivityResult on to the provider, which
 * is how the suspended call resumes. signIn clears the current access token and starts the
 * coroutine on the calling thread. It then delivers the login result to the activity and idles the
 * main looper, so the answer reaches the fragment before the result is read.
 */
package com.bravebex.authorization.facebook

import android.app.Activity
import android.content.Intent
import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.bravebex.authorization.common.AuthException
import com.bravebex.authorization.common.source.local.SharedAuthData
import com.bravebex.authorization.common.source.remote.BravebexAuthApi
import com.bravebex.authorization.facebook.coroutines.provider.FacebookAuthProvider
import com.bravebex.authorization.facebook.coroutines.types.AuthTokenFacebook
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Facebook sign-in as SigninFragment drives it: the login screen's answer comes back through the
 * fragment's onActivityResult to the provider, which resumes with the token or the cancel.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FacebookSignInTest {
    /**
     * The fragment, not the activity, receives the login result, so it has to forward it or the
     * provider would never resume.
     */
    class HostFragment(private val provider: FacebookAuthProvider) : Fragment() {
        @Deprecated("forwarded like SigninFragment does")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
            provider.onActivityResultReceived(requestCode, resultCode, data)
    }

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * The interceptor passes every request on unchanged.
     */
    private val provider = FacebookAuthProvider(BravebexAuthApi(Interceptor { it.proceed(it.request()) }), SharedAuthData(activity))
    /**
     * commitNow attaches the fragment immediately, so it already has a host when signInFacebook
     * starts the login from it.
     */
    private val fragment = HostFragment(provider).also {
        activity.supportFragmentManager.beginTransaction().add(it, "host").commitNow()
    }

    private fun signIn(resultCode: Int, data: Intent?): Result<AuthTokenFacebook> {
        // Cleared so each sign-in begins with no current Facebook token.
        AccessToken.setCurrentAccessToken(null)
        var result: Result<AuthTokenFacebook>? = null
        // Dispatchers.Unconfined runs the coroutine on this thread until its first suspension, so
        // the login intent has already been started when the next line looks for it; runCatching
        // keeps a thrown AuthException as a failed Result.
        CoroutineScope(Dispatchers.Unconfined).launch { result = runCatching { provider.signInFacebook(fragment) } }
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.action)
        shadowOf(activity).receiveResult(login.intent, resultCode, data)
        // The activity hands the result to the fragment through main-looper work, so idling lets
        // the provider resume before result is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The !! throws a NullPointerException if the coroutine has not finished by now.
        return result!!
    }

    @Test
    fun loginAnswerGivesItsToken() {
        val token = signIn(Activity.RESULT_OK, Intent().putExtra("access_token", "fb-token-42")).getOrThrow()
        assertEquals("fb-token-42", token.token)
        // The provider has also set the SDK's current access token to the one it returned.
        assertEquals("fb-token-42", AccessToken.getCurrentAccessToken().token)
    }

    @Test
    fun cancelledLoginIsReported() {
        // RESULT_CANCELED with no data ends the call with SignInCanceled instead of a token.
        val result = signIn(Activity.RESULT_CANCELED, null)
        assertTrue(result.exceptionOrNull() is AuthException.Facebook.SignInCanceled)
    }
}
