/*
 * Turns the chosen rating and the pressed button into one of three outcomes and records each one
 * in the common repository. isRateDone decides which flags are set.
 */
package com.bravebex.ui.rateapp

import com.bravebex.base.BasePresenter
import com.bravebex.data.repository.ICommonRepository
import com.bravebex.di.ApplicationScope

import javax.inject.Inject

import toothpick.Toothpick

class RateappPresenter : BasePresenter<RateappContract.IView>(), RateappContract.IPresenter {

    @Inject lateinit var commonRepository: ICommonRepository

    /**
     * -1 means no star was touched; for example, a rate of 3 on submit leads to the report dialog.
     */
    private var rate = -1

    init {
        // Fills commonRepository, so this must run before any handler touches the repository.
        Toothpick.inject(this, Toothpick.openScopes(ApplicationScope::class.java))
    }

    // High ratings go to the store, low ones ask for a report, no rating postpones
    override fun onPositive() {
        if (rate >= 4) onShowGooglePlay()
        else if (rate < 4 && rate >= 0) onRateAppShowCreateReport()
        else if (rate < 0) onRateShowLater()
    }

    override fun onNegative() {
        onRateShowLater()
    }

    private fun onRateShowLater() {
        if (commonRepository.isRateDone()) {
            commonRepository.setRateReEvaluateAppShowLater()
        } else {
            commonRepository.setRateAppShowLater()
        }
    }

    override fun onRateChanged(value: Int) {
        rate = value
    }

    private fun onRateAppShowCreateReport() {
        if (commonRepository.isRateDone()) {
            commonRepository.setRateAppReEvaluateAsDone()
        } else {
            commonRepository.setRateAppAsDone()
        }

        view?.showRateReport()
    }

    /**
     * Both flags are set whether or not rating was already done.
     */
    private fun onShowGooglePlay() {
        commonRepository.setRateAppAsDone()
        commonRepository.setRateAppReEvaluateAsDone()
        view?.openAppInGooglePlay()
    }

}
