/*
 * Voyager enjoying screen contract; it receives a profile and can advance.
 */
package com.bravebex.onboarding.views

import com.bravebex.networking.model.ProfileItem

interface VoyagerEnjoyingView : VoyagerView {
    fun setProfile(profile: ProfileItem)
    fun onNextFragment()
}
