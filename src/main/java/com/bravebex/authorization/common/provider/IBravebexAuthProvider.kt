/*
 * Declares an authorization check and a suspending fetch of the current user's profile.
 */
package com.bravebex.authorization.common.provider

import com.bravebex.authorization.common.data.ProfileResponseData

interface IBravebexAuthProvider {
    fun isUserAuthorized(): Boolean
    suspend fun getCurrentUserProfile(): ProfileResponseData
}
