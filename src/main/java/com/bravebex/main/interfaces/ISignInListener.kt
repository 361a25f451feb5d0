/*
 * Contract for reporting the outcome of a sign-in attempt.
 */
package com.bravebex.main.interfaces

import com.bravebex.networking.model.ProfileItem

interface ISignInListener {
    fun onSuccess(profile: ProfileItem)
    fun onFail()
}
