/*
 * Provides two auth answers: fetches the current user's profile through the Bravebex Retrofit
 * service, and reports authorization only from whether a token is stored locally, without
 * contacting the server.
 */
package com.bravebex.authorization.common.provider

import com.bravebex.authorization.common.data.ProfileResponseData
import com.bravebex.authorization.common.source.local.ISharedAuthData
import com.bravebex.authorization.common.source.remote.BravebexAuthApi

internal class BravebexAuthProvider(
    private val bravebexAuthApi: BravebexAuthApi,
    private val sharedAuthData: ISharedAuthData,
) : IBravebexAuthProvider {

    override suspend fun getCurrentUserProfile(): ProfileResponseData {
        return bravebexAuthApi.api.getUserMe()
    }

    override fun isUserAuthorized(): Boolean = sharedAuthData.token != null
}
