/*
 * View contract exposing a coroutine scope, a nullable host activity and presenter, an activity
 * flag and a back-press hook.
 */
package com.bravebex.base

import kotlinx.coroutines.CoroutineScope

interface IBaseView {
    val coroutineScope: CoroutineScope

    val baseActivity: BaseActivity?

    val presenter: IBasePresenter<out IBaseView>?

    val isActive: Boolean

    fun onFragmentBackPressed(): Boolean
}
