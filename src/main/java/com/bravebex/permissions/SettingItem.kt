/*
 * Generic settings row pairing a model with title and description string resources, both
 * defaulting to 0.
 */
package com.bravebex.permissions

import android.support.annotation.StringRes

open class SettingItem<Model : SettingModel>(
        val model: Model,
        @StringRes val titleId: Int = 0,
        @StringRes val descriptionId: Int = 0
)
