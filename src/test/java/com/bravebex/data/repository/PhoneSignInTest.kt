/*
 * Runs phone sign-in through the Firebase repository, whose auth provider is built from an
 * Interceptor that passes each request on unchanged and from auth data kept for the test activity.
 * Each repository call is a suspend function run by await, which collects its outcome as a Result
 * after draining the main looper. PhoneAuthProvider.sentCode is read here as the code sent to a
 * number, and as null when none was sent.
 */
package com.bravebex.data.repository

import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.bravebex.authorization.common.AuthException
import com.bravebex.authorization.common.source.local.SharedAuthData
import com.bravebex.authorization.common.source.remote.BravebexAuthApi
import com.bravebex.authorization.firebase.coroutines.provider.FirebaseAuthProvider
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthProvider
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
 * Phone sign-in as EnterPhone/EnterCode presenters drive it: a valid number gets a code by SMS
 * and signs in with it (a wrong code is refused); a malformed number is refused at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhoneSignInTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val repository = FirebaseRepository(
        FirebaseAuthProvider(BravebexAuthApi(Interceptor { it.proceed(it.request()) }), SharedAuthData(activity))
    )

    /**
     * Dispatchers.Unconfined starts the block on the calling thread up to its first suspension,
     * and the looper drain then runs what it waits on. result!! throws if the block has not
     * finished by then, so this helper only fits calls that complete within one drain.
     */
    private fun <T> await(block: suspend () -> T): Result<T> {
        var result: Result<T>? = null
        // runCatching turns a thrown exception into a failed Result instead of letting it escape
        // inside launch.
        CoroutineScope(Dispatchers.Unconfined).launch { result = runCatching { block() } }
        shadowOf(Looper.getMainLooper()).idle()
        return result!!
    }

    @Test
    fun validNumberSignsInWithTheSentCode() {
        val number = "+16502530000"
        val sent = await { repository.verifyPhoneNumber(activity, number) }.getOrThrow()
        val code = PhoneAuthProvider.sentCode(number)!!

        // The wrong code is "000000" unless that is the sent code, in which case it is "111111".
        // For example, a sent code of "000000" gives a wrong code of "111111".
        val wrong = await { repository.signInWithCredential(activity, PhoneAuthProvider.getCredential(sent.verificationId!!, "000000".takeIf { it != code } ?: "111111")) }
        assertTrue(wrong.exceptionOrNull() is AuthException.Firebase.InvalidCredentials)

        val access = await { repository.signInWithCredential(activity, PhoneAuthProvider.getCredential(sent.verificationId!!, code)) }.getOrThrow()
        // This is the first sign-in for the number, so the account comes back as a new user.
        assertTrue(access.isNewUser)
        assertTrue(access.token.isNotEmpty())
    }

    @Test
    fun malformedNumberIsRefused() {
        // Because await catches the refusal, it shows up as a failed Result rather than a thrown
        // exception.
        val result = await { repository.verifyPhoneNumber(activity, "+1 123") }
        assertTrue(result.exceptionOrNull() is FirebaseAuthInvalidCredentialsException)
        assertEquals(null, PhoneAuthProvider.sentCode("+1 123"))
    }
}
