/*
 * Handles the headset screen's actions: a forum request sends a fixed link to the view, and
 * nextFragment saves the chosen type before replacing the screen with LoadingFragment. The
 * repository is injected from the application scope in init, so it is ready once construction
 * ends.
 */
package com.bravebex.ui.headset

import com.bravebex.base.BasePresenter
import com.bravebex.data.repository.ICommonRepository
import com.bravebex.di.ApplicationScope
import com.bravebex.ui.loading.LoadingFragment
import javax.inject.Inject
import toothpick.Toothpick

class HeadsetPresenter: BasePresenter<HeadsetContract.IView>(), HeadsetContract.IPresenter {

    @Inject
    lateinit var commonRepository: ICommonRepository

    override fun showForum() {
        view?.browseUrl("https://community.example/r/headset/")

    }

    override fun nextFragment(headsetType: Int) {
        commonRepository.saveHeadsetType(headsetType)
        navigator?.replaceFragment(LoadingFragment())

    }

    init {
        Toothpick.inject(this, Toothpick.openScopes(ApplicationScope::class.java))
    }

}
