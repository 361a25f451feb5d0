/*
 * Settings row typed to a permission model, with a title and an optional description string
 * resource, 0 when absent.
 */
package com.bravebex.permissions

import android.support.annotation.StringRes

class PermissionSettingItem(
        model: PermissionSettingModel,
        @StringRes titleId: Int,
        @StringRes descriptionId: Int = 0
) : SettingItem<PermissionSettingModel>(model, titleId, descriptionId)
