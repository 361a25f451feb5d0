/*
 * Gives a token string its own type, usually stored as the bare string at runtime.
 */
package com.bravebex.authorization.firebase.coroutines.types

import kotlin.jvm.JvmInline

@JvmInline
value class AuthTokenFirebase(val token: String)
