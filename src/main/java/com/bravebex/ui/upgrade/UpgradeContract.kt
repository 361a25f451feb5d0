/*
 * Upgrade screen contract: the view adds nothing to IBaseView, and the presenter handles the
 * upgrade tap with a Context.
 */
package com.bravebex.ui.upgrade

import android.content.Context

import com.bravebex.base.IBasePresenter
import com.bravebex.base.IBaseView

interface UpgradeContract {
    interface IView: IBaseView {

    }

    interface IPresenter: IBasePresenter<IView> {
        fun onUpgradeClicked(context: Context)
    }
}
