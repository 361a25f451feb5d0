/*
 * Dialog callbacks with empty defaults, so implementers override only the actions they handle.
 */
package com.bravebex.main

import com.afollestad.materialdialogs.DialogAction

interface IDialogPresenter {
    fun onPositive() {}
    fun onNegative() {}
    fun onNeutral() {}
    fun onDismiss() {}
    fun onCancel() {}
    fun onAny(action: DialogAction) {}
}
