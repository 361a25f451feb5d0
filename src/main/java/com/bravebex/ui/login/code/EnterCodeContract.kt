/*
 * Contract for the SMS code step of phone login: the presenter gets the number and auth data,
 * resends or checks codes, and drives the view's errors and progress.
 */
package com.bravebex.ui.login.code

import androidx.appcompat.app.AppCompatActivity

import com.bravebex.authorization.firebase.coroutines.data.PhoneAuthData
import com.bravebex.base.IBasePresenter
import com.bravebex.base.IBaseView

interface EnterCodeContract {

    interface IPresenter : IBasePresenter<IView> {
        fun onCreated(number: String, authData: PhoneAuthData)
        fun resendCode(activity: AppCompatActivity)
        fun signinWithSms(activity: AppCompatActivity, smsCode: String)
        fun backFragment()
    }

    interface IView: IBaseView {
        fun showError(errorRes: Int)
        /**
         * Takes a message string instead of a resource id, and the string may be null.
         */
        fun showError(error: String?)
        fun showErrorInvalidNumber(errorRes: Int)
        fun showProgress()
        fun hideProgress()

    }
}
