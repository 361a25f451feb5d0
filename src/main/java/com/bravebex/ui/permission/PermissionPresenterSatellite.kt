/*
 * Saves permission completion, then runs a replaceable callback instead of navigating.
 */
package com.bravebex.ui.permission

class PermissionPresenterSatellite : PermissionPresenter() {
    var onNextFragment : () -> Unit = {}
    override fun nextFragment() {
        commonRepository.savePermissionComplete()
        onNextFragment()
    }
}
