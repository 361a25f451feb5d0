/*
 * Exposes the current auth token and profile, either of which may be null.
 */
package com.bravebex.networking.services.subhandlers

import com.bravebex.networking.model.ProfileItem

interface IAuthDataProvider {
    val token: String?
    val provider: ProfileItem?
}
