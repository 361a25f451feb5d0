/*
 * Defines the closed set of authentication failures, split into general ones and per-provider
 * sealed subgroups. A when over AuthException, or over one provider group, can therefore be
 * exhaustive.
 */
package com.bravebex.authorization.common

import java.io.IOException

/**
 * Extends IOException through its no-argument constructor and overrides message, so the text comes
 * from this property and each failure can pass through IOException handlers.
 */
sealed class AuthException(override val message: String) : IOException() {

    class InvalidType : AuthException("There is no type of this signUp or signIn sealed Type")

    /**
     * Carries a numeric code; only the message has a default.
     */
    data class Unauthorized(
        val code: Int,
        override val message: String = "Server error response",
    ) : AuthException(message)

    data class NotRegistered(
        val code: Int,
        override val message: String = "User not found, need to register",
    ) : AuthException(message)

    class NoInternetConnection : AuthException("No Internet connection")

    class NotFound : AuthException("Requested route does not exist")

    class AppVersionOutdated : AuthException("App version is outdated")

    sealed class Firebase(message: String) : AuthException(message) {
        class ActivityNullError : Firebase("Activity can't be null")
        class TokenNull : Firebase("firebaseToken can't be null")
        class AuthResult : Firebase("AuthResult can't be null")
        class SignInFailed : Firebase("Firebase sign in is failed")
        class Unauthorized : Firebase("User not authorized")
        class InvalidCredentials : Firebase("Code is invalid")
    }

    sealed class Huawei(message: String) : AuthException(message) {
        class SignInFailed : Huawei("SignIn failed")
        /**
         * Same family as SignInFailed but puts the code in its message, so code 7 gives "SignIn
         * failed 7".
         */
        data class SignInFailedCode(val code: Int) : Huawei("SignIn failed $code")
    }

    sealed class Facebook(message: String) : AuthException(message) {
        class SignInCanceled : Facebook(
            "The logged in Facebook user has not authorized the app that has initiated the dialog",
        )
    }
}
