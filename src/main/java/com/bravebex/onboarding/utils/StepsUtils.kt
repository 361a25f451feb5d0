/*
 * Decides which onboarding steps to show. Each predicate reads a stored flag or counter through
 * getProperty with a default, the user profile, or whether a package is installed.
 * shouldShowVoyager combines the three Voyager checks, so it is true when any one of them is.
 */
package com.bravebex.onboarding.utils

import android.content.Context
import com.bravebex.basevr.utils.EnvironmentUtils
import com.bravebex.networking.model.ProfileItem
import `in`.bravebex.launcher.getProperty

object StepsUtils {
    fun shouldShowCategoryInterests(user: ProfileItem): Boolean = !user.interestSelected

    fun shouldShowPermissions(context: Context) = !context.getProperty("PERMISSIONS_SHOWN", false)
    /**
     * True only while the rate flag is unset and executecount leaves remainder 2 when divided by
     * 3, for example counts 2, 5 and 8.
     */
    fun shouldShowRate(context: Context): Boolean = !context.getProperty("isRateDialogProcessed", false) &&
            context.getProperty("executecount", 0) % 3 == 2

    fun shouldShowInstallShell(context: Context): Boolean = !EnvironmentUtils.isPackageInstalled("in.bravebex.shell", context)
    fun shouldShowOnboarding(context: Context): Boolean = !context.getProperty("MULTISCREEN_ONBOARDIND_SHOWN", false)

    fun shouldShowVoyager(context: Context, user: ProfileItem): Boolean =
            shouldShowVoyagerCongrats(context, user) || shouldShowVoyagerEnjoing(context, user) || shouldShowVoyagerFirstTime(context, user)


    fun shouldShowVoyagerCongrats(context: Context, user: ProfileItem): Boolean =
            context.getProperty("OPEN_VOYAGER_CONGRATS", false) && user.isVoyager

    fun shouldShowVoyagerEnjoing(context: Context, user: ProfileItem): Boolean {
        val executeCount = context.getProperty("executecount", 0)
        val voyagerEnjoyingCount = context.getProperty("VOYAGER_ENJOYING_COUNT", 0)
        // Needs executecount divisible by 3, fewer than 4 enjoying shows, referralsCount from 0 to
        // 2, and a user who is not a Voyager.
        return (executeCount % 3 == 0 && voyagerEnjoyingCount < 4) && (user.referralsCount in 0..2 && !user.isVoyager)
    }

    fun shouldShowVoyagerFirstTime(context: Context, user: ProfileItem): Boolean {
        val executeCount = context.getProperty("executecount", 0)
        // The bound executecount < 6 together with divisibility by 3 leaves only the non-negative
        // counts 0 and 3.
        return (executeCount % 3 == 0 && executeCount < 6) && (user.referralsCount in 0..2 && !user.isVoyager)
    }
}
