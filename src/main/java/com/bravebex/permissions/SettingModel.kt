/*
 * Empty base type that bounds the model parameter of SettingItem.
 */
package com.bravebex.permissions

open class SettingModel
