/*
 * Interface for views that can be closed through a dismiss call.
 */
package com.bravebex.main

interface BaseMvpDialogView {
    fun dismiss()
}
