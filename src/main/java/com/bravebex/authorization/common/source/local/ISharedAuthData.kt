package com.bravebex.authorization.common.source.local

import com.bravebex.authorization.common.types.AuthTokenBravebex

internal interface ISharedAuthData {
    /**
     * Null means no token has been saved. BravebexAuthProvider treats that as not authorized.
     */
    val token: AuthTokenBravebex?

    fun saveToken(token: AuthTokenBravebex)
}
