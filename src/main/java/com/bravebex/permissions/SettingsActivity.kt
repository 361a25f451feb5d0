/*
 * Activity hosting the permission management fragment through the createFragment hook of
 * BaseActivity.
 */
package com.bravebex.permissions

import com.bravebex.main.BaseActivity

class SettingsActivity : BaseActivity() {
    override fun createFragment(): ManagePermissionFragment {
        return ManagePermissionFragment()
    }
}
