/*
 * Defines the rating dialog's roles: the presenter takes button and star events, and the view
 * performs the resulting navigation.
 */
package com.bravebex.ui.rateapp

import com.bravebex.base.IBasePresenter
import com.bravebex.base.IBaseView

interface RateappContract {
    interface IView: IBaseView {
        fun openAppInGooglePlay()
        fun showRateReport()
    }

    interface IPresenter: IBasePresenter<IView> {
        fun onPositive()
        fun onNegative()
        fun onRateChanged(value: Int)
    }
}
