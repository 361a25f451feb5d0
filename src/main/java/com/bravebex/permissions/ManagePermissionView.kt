/*
 * Contract through which the presenter hands the built permission rows to the screen.
 */
package com.bravebex.permissions

import com.bravebex.main.BaseMvpView

interface ManagePermissionView : BaseMvpView {
    fun setSettings(settings: List<SettingItem<*>>)
}
