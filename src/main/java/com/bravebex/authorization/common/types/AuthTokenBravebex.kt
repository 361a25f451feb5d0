package com.bravebex.authorization.common.types

/**
 * Typed wrapper that keeps a Bravebex token apart from plain strings.
 */
@JvmInline
value class AuthTokenBravebex(val token: String)
