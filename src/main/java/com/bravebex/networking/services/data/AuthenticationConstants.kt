/*
 * Names each sign-in provider as a string constant, reachable through the companion object without
 * an instance.
 */
package com.bravebex.networking.services.data

class AuthenticationConstants {

    companion object {
        const val FIREBASE_AUTH_PROVIDER = "firebase"
        const val FACEBOOK_AUTH_PROVIDER = "facebook"
        const val DIGITS_AUTH_PROVIDER = "digits"
        const val BRAVEBEX_AUTH_PROVIDER = "bravebex"
    }
}
