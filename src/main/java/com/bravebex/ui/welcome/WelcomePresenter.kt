/*
 * Finishes the welcome flow by saving completion in the repository and replacing the screen with
 * PermissionFragment; the repository is injected from the application scope when the presenter is
 * constructed.
 */
package com.bravebex.ui.welcome

import com.bravebex.base.BasePresenter
import com.bravebex.base.IFragmentNavigator
import com.bravebex.data.repository.ICommonRepository
import com.bravebex.di.ApplicationScope
import com.bravebex.ui.permission.PermissionFragment
import javax.inject.Inject
import toothpick.Toothpick

class WelcomePresenter : BasePresenter<WelcomeContract.IView>(), WelcomeContract.IPresenter {

    @Inject
    lateinit var commonRepository: ICommonRepository

    init {
        val scope = Toothpick.openScopes(ApplicationScope::class.java)
        Toothpick.inject(this, scope)
    }

    override fun nextFragment() {
        // Completion is saved before navigating, and is still saved when navigator is null and no
        // replacement happens.
        commonRepository.saveWelcomeComplete()
        (navigator as IFragmentNavigator?)
            ?.replaceFragment(PermissionFragment())
    }
}
