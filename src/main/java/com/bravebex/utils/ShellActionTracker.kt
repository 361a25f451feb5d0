/*
 * Adds onboarding screen tracking to the Firebase tracker. It turns the simple name of a created
 * class into a fixed analytics event name and logs that event through logAction.
 */
package com.bravebex.utils

import android.content.Context

import com.bravebex.onboarding.fragments.OnboardingFragment
import com.bravebex.onboarding.fragments.SignInFragment
import com.bravebex.onboarding.fragments.VoyagerCongratsFragment
import com.bravebex.onboarding.fragments.VoyagerEnjoyingFragment
import com.bravebex.onboarding.fragments.VoyagerFirstTimeFragment

class ShellActionTracker(context: Context) : FirebaseActionTracker(context) {
    // Maps created onboarding fragments to analytics events; other classes are not tracked.
    override fun logClassCreation(className: String) {
        val event = when (className) {
            // Matching uses the simple name only, so a class with the same simple name in another
            // package also matches.
            OnboardingFragment::class.simpleName -> "open_onboarding"
            // Both voyager invitation fragments report the same event.
            VoyagerFirstTimeFragment::class.simpleName, VoyagerEnjoyingFragment::class.simpleName -> "open_voyager_invitation"
            VoyagerCongratsFragment::class.simpleName -> "open_voyager_congratulation"
            SignInFragment::class.simpleName -> "open_login"
            else -> null
        }

        if (event != null) {
            logAction(event)
        }
    }
}
