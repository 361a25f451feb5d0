/*
 * Wraps a token string in its own inline type, usually unboxed at runtime.
 */
package com.bravebex.authorization.facebook.coroutines.types

@JvmInline
value class AuthTokenFacebook(
    val token: String
)
