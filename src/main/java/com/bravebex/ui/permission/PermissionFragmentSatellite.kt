/*
 * PermissionFragment subclass that overrides the presenter property with a
 * PermissionPresenterSatellite instance.
 */
package com.bravebex.ui.permission

class PermissionFragmentSatellite : PermissionFragment() {
    override val presenter: PermissionPresenterSatellite = PermissionPresenterSatellite()
}
