/*
 * Pairs a view that can open a URL with a presenter whose base interface is parameterized by that
 * view.
 */
package com.bravebex.ui.headset

import com.bravebex.base.IBasePresenter
import com.bravebex.base.IBaseView

class HeadsetContract {
    interface IView: IBaseView {
        fun browseUrl(url: String)
    }

    interface IPresenter: IBasePresenter<IView> {
        fun nextFragment(headsetType: Int)
        fun showForum()
    }
}
