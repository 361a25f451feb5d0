/*
 * Decides the rotate screen's actions. onCreate launches VR if the activity is already landscape,
 * and showForum opens a fixed forum page. openVr picks Daydream or Cardboard from the stored
 * headset type. The first openVr call launches VR, and every later call finishes the host
 * activity.
 */
package com.bravebex.ui.rotate

import android.content.res.Configuration

import com.bravebex.base.BasePresenter
import com.bravebex.data.repository.ICommonRepository
import com.bravebex.di.ApplicationScope
import com.bravebex.ui.rotate.RotateContract.IPresenter
import com.bravebex.ui.rotate.RotateContract.IView

import javax.inject.Inject

import toothpick.Toothpick

class RotatePresenter : BasePresenter<IView>(), IPresenter {

    @Inject
    lateinit var commonRepository: ICommonRepository

    // Once VR has been launched, the next openVr() closes this screen instead
    var vrWasOpenedBefore = false

    init {
        // Fills commonRepository from the application scope, which must happen before openVr reads
        // the headset type.
        Toothpick.inject(this, Toothpick.openScopes(ApplicationScope::class.java))
    }

    override fun onCreate() {
        if (view?.baseActivity?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            openVr()
        }
    }

    override fun showForum() {
        view?.browseUrl("https://community.example/forum/")
    }

    override fun openVr() {
        if (!vrWasOpenedBefore) {
            vrWasOpenedBefore = true
            // headset type 1 is Daydream, anything else uses Cardboard
            if (commonRepository.getHeadsetType() == 1) {
                view?.startDaydreamVr()
            } else {
                view?.startCardboardVr()
            }
        }
        else {
            view?.baseActivity?.finish()
        }
    }
}
