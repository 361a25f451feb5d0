/*
 * Sends the user's written report through the common repository, which is injected from the
 * application scope when the presenter is created.
 */
package com.bravebex.ui.ratereport

import com.bravebex.base.BasePresenter
import com.bravebex.data.repository.ICommonRepository
import com.bravebex.di.ApplicationScope

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import toothpick.Toothpick

class RatereportPresenter : BasePresenter<RatereportContract.IView>(), RatereportContract.IPresenter {

    @Inject lateinit var commonRepository: ICommonRepository

    init {
        Toothpick.inject(this, Toothpick.openScopes(ApplicationScope::class.java))
    }

    fun onSendMessageReport(message: String) {
        // The repository call runs on the IO dispatcher in the presenter's coroutine scope, so the
        // click handler returns without waiting for it.
        coroutineScope.launch(Dispatchers.IO) {
            commonRepository.sendReport(message)
        }
    }

}
