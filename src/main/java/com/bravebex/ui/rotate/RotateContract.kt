/*
 * Defines the rotate screen's view and presenter roles: the presenter decides when to open the
 * forum or launch VR, and the view carries it out.
 */
package com.bravebex.ui.rotate

import com.bravebex.base.IBasePresenter
import com.bravebex.base.IBaseView

interface RotateContract {

    interface IView : IBaseView {
        fun startCardboardVr()
        fun startDaydreamVr()
        fun browseUrl(url: String)
    }

    interface IPresenter : IBasePresenter<IView> {
        fun onCreate()
        fun showForum()
        fun openVr()
    }
}
