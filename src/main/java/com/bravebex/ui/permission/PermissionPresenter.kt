/*
 * Supplies the permission screen's navigation. It injects the repository from the application
 * scope during construction, then records completion before replacing the screen.
 */
package com.bravebex.ui.permission

import com.bravebex.base.BasePresenter
import com.bravebex.data.repository.ICommonRepository
import com.bravebex.di.ApplicationScope
import com.bravebex.ui.rotate.RotateFragment

import javax.inject.Inject

import toothpick.Toothpick

open class PermissionPresenter : BasePresenter<PermissionContract.IView>(), PermissionContract.IPresenter {
    @Inject
    lateinit var commonRepository : ICommonRepository

    init {
        Toothpick.inject(this, Toothpick.openScopes(ApplicationScope::class.java))
    }

    override fun nextFragment() {
        commonRepository.savePermissionComplete()
        // If no navigator is attached, the completion flag is still saved but nothing navigates.
        navigator?.replaceFragment(RotateFragment())
    }
}
