/*
 * Setting model carrying a mutable on/off state that the permission fragment reads and writes.
 */
package com.bravebex.permissions

open class DoubleStateSettingModel(var state : Boolean) : SettingModel()
