/*
 * Presenter contract in which takeView attaches a view and dropView releases it, so view is
 * nullable.
 */
package com.bravebex.base

import kotlinx.coroutines.CoroutineScope

interface IBasePresenter<T : IBaseView> {
    fun takeView(view: T)

    fun dropView()

    val view: T?

    val navigator: BaseActivity?

    val isDaydream: Boolean

    var coroutineScope: CoroutineScope
}
