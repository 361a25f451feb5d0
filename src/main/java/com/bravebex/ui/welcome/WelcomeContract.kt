/*
 * Groups a view interface with a presenter that is typed to that view.
 */
package com.bravebex.ui.welcome

import com.bravebex.base.IBasePresenter
import com.bravebex.base.IBaseView

interface WelcomeContract {

    interface IView : IBaseView

    interface IPresenter : IBasePresenter<IView> {
        /**
         * The only member this presenter adds beyond IBasePresenter.
         */
        fun nextFragment()
    }
}
