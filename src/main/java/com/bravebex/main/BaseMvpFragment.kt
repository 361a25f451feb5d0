/*
 * Base fragment that owns a presenter created on first use and passes lifecycle callbacks to it.
 * onCreate creates the presenter and gives it the hosting BaseActivity. onActivityCreated attaches
 * baseView later. Back and long-back presses go to the presenter first. They bubble up to the
 * parent fragment when that parent is also a BaseMvpFragment.
 */
package com.bravebex.main

import android.os.Bundle

abstract class BaseMvpFragment<K : BaseMvpView, T : BaseMvpPresenter<K>> : BaseFragment() {
    protected abstract val baseView: K
    private val presenterDelegate = lazy { createPresenter() }
    protected val presenter: T by presenterDelegate
    protected abstract fun createPresenter() : T

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.attachView(baseView)
    }

    override fun onBackPressed(): Boolean {
        // If the presenter does not consume the press, the parent BaseMvpFragment is asked, and
        // its answer becomes the result. With no such parent, the result stays false.
        var result = presenter.onBackPressed()
        if (!result) {
            result = (parentFragment as? BaseMvpFragment<*, *>)?.onBackPressed() ?: result
        }
        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.onCreate(baseActivity)
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Uses the same presenter-first, then parent order as onBackPressed.
     */
    override fun onLongBackPressed(): Boolean {
        var result = presenter.onLongBackPressed()
        if (!result) {
            result = (parentFragment as? BaseMvpFragment<*, *>)?.onLongBackPressed() ?: result
        }

        return result
    }

    override fun onPause() {
        presenter.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onStop() {
        presenter.onStop()
        super.onStop()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            presenter.onViewStateRestored(it)
        }
    }
    /**
     * The presenter only hears visibility hints once the fragment is added. Hints set earlier are
     * not passed on.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isAdded) {
            presenter.setUserVisibleHint(isVisibleToUser)
        }
    }

    companion object {
        const val HANDLER_TAG_KEY = "handlerTag"
    }
}
