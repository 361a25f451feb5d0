/*
 * Model pairing one permission name with its granted state, which defaults to not granted.
 */
package com.bravebex.permissions

class PermissionSettingModel(
        val permission: String,
        state : Boolean = false
) : DoubleStateSettingModel(state)
