/*
 * Pairs a view interface that can open a URL and show or hide progress with a presenter interface
 * that receives the user's actions and activity results.
 */
package com.bravebex.ui.login

import android.content.Intent

import androidx.fragment.app.Fragment

import com.bravebex.base.IBasePresenter
import com.bravebex.base.IBaseView

interface SigninContract {

    interface IView : IBaseView {

        fun browseUrl(url: String)

        fun showProgress()

        fun hideProgress()
    }

    interface IPresenter : IBasePresenter<IView> {

        fun onNextFragment()

        fun onEnterPhone()

        /**
         * Receives activity results; data may be null, so implementations must handle its absence.
         */
        fun onActivityResultReceived(requestCode: Int, resultCode: Int, data: Intent?)

        fun signinFacebook(fragment: Fragment)

        fun showTerms()

        fun showPrivacy()

    }

}
