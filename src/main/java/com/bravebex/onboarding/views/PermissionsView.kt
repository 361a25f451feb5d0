/*
 * Screen contract for the permissions step. The presenter passes the items to list and the
 * permissions to request, and asks the view whether a rationale is due. It also toggles the
 * request button and picks the continue, app-info, policy or terms screens.
 */
package com.bravebex.onboarding.views

import com.bravebex.main.BaseMvpView
import com.bravebex.onboarding.models.PermissionItem

interface PermissionsView : BaseMvpView {
    fun openNextFragment()

    fun requestPermissions(permissions: List<String>)

    fun setPermissions(permissions: List<PermissionItem>)

    fun setRequestButtonEnable(enabled: Boolean)

    fun shouldShowRequestPermissionRationale(permission: String): Boolean

    fun showContinueDialog()

    fun showGoToApplicationInfoDialog()

    fun showPolicy()

    fun showTerms()

    fun updatePermissions()
}
