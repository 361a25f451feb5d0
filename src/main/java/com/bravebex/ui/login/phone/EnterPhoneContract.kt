/*
 * Defines paired interfaces for a phone-entry screen: the presenter verifies a number using a host
 * activity, while the view shows progress and errors.
 */
package com.bravebex.ui.login.phone

import androidx.appcompat.app.AppCompatActivity

import com.bravebex.base.IBaseEnterPhonePresenter
import com.bravebex.base.IBaseView

interface EnterPhoneContract {

    interface IView: IBaseView {
        fun showError(error: String?)
        /**
         * Overload that takes a resource id instead of message text.
         */
        fun showError(errorRes: Int)
        fun showErrorInvalidNumber(errorRes: Int)
        fun hideErrorInvalidNumber()
        fun showProgress()
        fun hideProgress()
    }

    interface IPresenter : IBaseEnterPhonePresenter<IView> {
        fun backFragment()
        fun onVerifyPhoneNumber(activity: AppCompatActivity, phoneNumber: String)
    }
}
