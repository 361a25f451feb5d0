/*
 * Declares navigation between the app's screens and modes, and each one starts from the given
 * Activity.
 */
package com.bravebex.infrastructure

import android.app.Activity

import com.bravebex.main.BaseActivity
import com.bravebex.networking.pulse.services.data.ResourceModel

interface IAppTransitions {

    fun openVrShell(activity: Activity)

    fun openVrShellLoginOnly(activity: Activity)

    fun openMobileShell(activity: Activity)

    fun openMobileShellLoginOnly(activity: Activity)

    fun openFlat(activity: Activity)

    fun openVr(activity: Activity)

    fun openDaydream(activity: Activity)

    fun openSettings(activity: Activity, openPermissions: Boolean)

    /**
     * Defaults to no preselected categories, and the caller must be a BaseActivity rather than any
     * Activity.
     */
    fun openCategoryInterests(activity: BaseActivity, categoriesSelectedByDefault: Set<String> = setOf())

    fun openVrPlayer(activity: Activity, item: ResourceModel, mode: Int)
}
