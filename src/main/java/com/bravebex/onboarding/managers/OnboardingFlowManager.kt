/*
 * Runs a sequence of onboarding screens from an array of step codes. setSteps loads the array and
 * rewinds it, and each nextStep call skips codes whose conditions fail and opens the first one
 * left, either by replacing the activity's fragment or through the app transitions. Conditions
 * combine StepsUtils checks with the profile taken from the sticky authenticated event on the
 * event bus. The step array and the current index are the only state, and the save and restore
 * methods carry both across activity recreation so the flow resumes where it stopped.
 */
package com.bravebex.onboarding.managers

import android.content.Context
import android.os.Bundle
import com.bravebex.infrastructure.IAppTransitions
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.main.BaseActivity
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.onboarding.R
import com.bravebex.onboarding.fragments.InstallShellFragment
import com.bravebex.onboarding.fragments.OnboardingFragment
import com.bravebex.onboarding.fragments.OrientationFragment
import com.bravebex.onboarding.fragments.PermissionsFragment
import com.bravebex.onboarding.fragments.RateAppFragment
import com.bravebex.onboarding.fragments.SignInFragment
import com.bravebex.onboarding.fragments.VoyagerCongratsFragment
import com.bravebex.onboarding.fragments.VoyagerEnjoyingFragment
import com.bravebex.onboarding.fragments.VoyagerFirstTimeFragment
import com.bravebex.onboarding.utils.StepsUtils
import javax.inject.Inject

/**
 * One instance tracks one flow: transitions opens screens outside the fragment container, and
 * eventBus supplies the signed-in profile.
 */
class OnboardingFlowManager @Inject constructor(
        private val transitions: IAppTransitions,
        private val eventBus: IEventBus
) {
    /**
     * These raw values are what the steps array and the saved Bundle hold, so renumbering them
     * changes what a restored flow shows.
     */
    companion object {
        const val STEP_SIGN_IN_VR = 0
        const val STEP_SIGN_IN_FLAT = 1
        const val STEP_PERMISSIONS = 2
        const val STEP_RATE_APP = 3
        const val STEP_ORIENTATION = 4
        const val STEP_ORIENTATION_WITH_FLAT = 5
        const val STEP_ORIENTATION_WITH_BACK = 6
        const val STEP_ONBOARDING = 7
        const val STEP_VOYAGER = 8
        const val STEP_CATEGORY_INTERESTS = 9
        const val STEP_CATEGORY_INTERESTS_VR = 10
        const val STEP_MOBILE = 11
        const val STEP_INSTALL_SHELL = 12
    }

    /**
     * Empty until setSteps or onRestoreInstanceState fills it, and while empty nextStep opens
     * nothing.
     */
    private var steps = IntArray(0)
    /**
     * Index of the next code to examine, not of the screen on display; it equals steps.size once
     * the flow is used up.
     */
    private var currentStepIndex = 0

    /**
     * Null when no AuthenticatedEvent is held as sticky, so every profile-dependent step is then
     * skipped.
     */
    private fun findAuthenticatedProfile(): ProfileItem? {
        return eventBus.getStickyEvent(AuthenticatedEvent::class.java)?.profile
    }

    /**
     * Example: steps [STEP_PERMISSIONS, STEP_RATE_APP, STEP_MOBILE] at index 0 with permissions
     * not needed moves to index 1, shows RateAppFragment and leaves index at 2; the next call
     * opens the flat screen and leaves 3, and later calls do nothing.
     */
    fun nextStep(activity: BaseActivity) {
        // Skip steps that should not be shown right now
        while (currentStepIndex < steps.size && !shouldShowStep(activity, steps[currentStepIndex])) {
            currentStepIndex++
        }
        // False when every remaining step was skipped, so the call ends without opening anything.
        if (currentStepIndex < steps.size) {
            // The post-increment moves the index past this step before its screen opens, so the
            // next call starts after it.
            when (steps[currentStepIndex++]) {
                STEP_SIGN_IN_VR -> {
                    activity.replaceFragment(SignInFragment.newInstance(R.mipmap.logo_bravebex), false)
                }
                STEP_SIGN_IN_FLAT -> {
                    activity.replaceFragment(SignInFragment.newInstance(R.drawable.ic_signin_logo), false)
                }
                STEP_PERMISSIONS -> {
                    activity.replaceFragment(PermissionsFragment.newInstance(), false)
                }
                STEP_RATE_APP -> {
                    activity.replaceFragment(RateAppFragment.newInstance(), false)
                }
                STEP_ORIENTATION -> {
                    activity.replaceFragment(OrientationFragment.newInstance(0), false)
                }
                STEP_ORIENTATION_WITH_FLAT -> {
                    activity.replaceFragment(OrientationFragment.newInstance(1), false)
                }
                STEP_ORIENTATION_WITH_BACK -> {
                    activity.replaceFragment(OrientationFragment.newInstance(2), false)
                }
                STEP_ONBOARDING -> {
                    activity.replaceFragment(OnboardingFragment.newInstance(), false)
                }
                STEP_VOYAGER -> {
                    // If no profile exists or none of the three checks holds, no screen is opened,
                    // although the index has already moved on.
                    findAuthenticatedProfile()?.let { profile ->
                        when {
                            // Checks run in order and the first true one wins, so a profile
                            // passing several sees only the congrats screen.
                            StepsUtils.shouldShowVoyagerCongrats(activity, profile) -> {
                                activity.replaceFragment(VoyagerCongratsFragment.newInstance(), false)
                            }
                            StepsUtils.shouldShowVoyagerFirstTime(activity, profile) -> {
                                activity.replaceFragment(VoyagerFirstTimeFragment.newInstance(), false)
                            }
                            StepsUtils.shouldShowVoyagerEnjoing(activity, profile) -> {
                                activity.replaceFragment(VoyagerEnjoyingFragment.newInstance(), false)
                            }
                        }
                    }
                }
                STEP_CATEGORY_INTERESTS -> {
                    transitions.openCategoryInterests(activity)
                }
                STEP_CATEGORY_INTERESTS_VR -> {
                    transitions.openCategoryInterests(activity, (setOf("vr")))
                }
                STEP_MOBILE -> {
                    transitions.openFlat(activity)
                }
                STEP_INSTALL_SHELL -> {
                    activity.replaceFragment(InstallShellFragment.newInstance("in.bravebex.shell"), false)
                }
            }
        }
    }

    /**
     * A null Bundle keeps the current state; a Bundle lacking the keys gives index 0 and an empty
     * step array.
     */
    fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            currentStepIndex = savedInstanceState.getInt("current")
            steps = savedInstanceState.getIntArray("steps") ?: IntArray(0)
        }
    }

    /**
     * Writes under the same "current" and "steps" keys that onRestoreInstanceState reads.
     */
    fun onSaveInstanceState(outState: Bundle?) {
        if (outState != null) {
            with(outState) {
                putInt("current", currentStepIndex)
                putIntArray("steps", steps)
            }
        }
    }

    /**
     * Resets the index so the new sequence starts at its first code.
     */
    fun setSteps(steps: IntArray) {
        currentStepIndex = 0
        this.steps = steps
    }

    /**
     * Codes without a case here, such as sign-in, orientation and mobile, are always shown.
     * Profile-based steps count as hidden when no profile exists, and both category steps use the
     * same check.
     */
    private fun shouldShowStep(context: Context, step: Int): Boolean {
        return when (step) {
            STEP_ONBOARDING -> StepsUtils.shouldShowOnboarding(context)
            STEP_VOYAGER -> findAuthenticatedProfile()?.let {
                StepsUtils.shouldShowVoyager(context, it)
            } ?: false
            STEP_RATE_APP -> StepsUtils.shouldShowRate(context)
            STEP_PERMISSIONS -> StepsUtils.shouldShowPermissions(context)
            STEP_INSTALL_SHELL -> StepsUtils.shouldShowInstallShell(context)
            STEP_CATEGORY_INTERESTS -> findAuthenticatedProfile()?.let {
                StepsUtils.shouldShowCategoryInterests(it)
            } ?: false
            STEP_CATEGORY_INTERESTS_VR -> findAuthenticatedProfile()?.let {
                StepsUtils.shouldShowCategoryInterests(it)
            } ?: false
            else -> true
        }
    }
}
