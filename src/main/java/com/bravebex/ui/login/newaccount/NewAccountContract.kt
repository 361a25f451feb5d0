/*
 * Defines the view and presenter interfaces for creating a new account: the presenter gets
 * Firebase access data, creates the account from a user name and drives navigation, while the view
 * shows progress and errors.
 */
package com.bravebex.ui.login.newaccount

import android.net.Uri

import androidx.annotation.StringRes

import com.bravebex.authorization.firebase.coroutines.data.FirebaseAccessData
import com.bravebex.base.IBasePresenter
import com.bravebex.base.IBaseView

interface NewAccountContract {
    interface IView : IBaseView {
        fun showProgress()
        fun hideProgress()
        fun showError(error: String?)
        fun showError(@StringRes errorRes: Int)
        /**
         * Shows an error tied to a rejected user name, passed as a string resource ID rather than
         * text.
         */
        fun showErrorInvalidName(@StringRes errorRes: Int)
    }

    interface IPresenter : IBasePresenter<IView> {
        fun backFragment()
        fun nextFragment()
        fun onCreated(firebaseAccessData: FirebaseAccessData)
        fun onCreateNewAccount(userName: String)
        fun enterPhoneFragment()
        var avatarUri: Uri?
        fun validateName(name: String): Int?
    }
}
