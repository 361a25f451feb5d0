/*
 * Pairs a marker view interface with a presenter whose only added operation is nextFragment.
 */
package com.bravebex.ui.permission

import com.bravebex.base.IBasePresenter
import com.bravebex.base.IBaseView

interface PermissionContract {
    interface IView : IBaseView

    interface IPresenter : IBasePresenter<IView> {
        fun nextFragment()
    }
}
