/*
 * Holds the attached view and borrows its coroutine scope. view returns null once the view is
 * dropped or reports itself inactive.
 */
package com.bravebex.base

import kotlinx.coroutines.CoroutineScope

abstract class BasePresenter<T : IBaseView> : IBasePresenter<T> {

    private var _view: T? = null

    override lateinit var coroutineScope: CoroutineScope

    override val view: T?
        get() = _view?.takeIf { it.isActive }

    override val navigator: BaseActivity?
        get() = _view?.baseActivity

    override val isDaydream: Boolean = false

    override fun takeView(view: T) {
        _view = view
        // coroutineScope is unset until takeView runs, so it must be called first.
        coroutineScope = view.coroutineScope
    }

    override fun dropView() {
        _view = null
    }
}
