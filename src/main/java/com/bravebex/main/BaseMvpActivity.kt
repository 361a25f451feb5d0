/*
 * Activity base that ties a presenter to the activity lifecycle. The presenter is created and
 * attached to baseView in onCreate, gets every lifecycle callback and the state save and restore
 * calls. Setup callbacks reach it after super, and teardown callbacks reach it before super.
 */
package com.bravebex.main

import android.os.Bundle

abstract class BaseMvpActivity<K : BaseMvpView, T : BaseMvpPresenter<K>> : BaseActivity() {

    /**
     * Created on first access, at the latest in onCreate, and kept once per activity instance.
     */
    protected val presenter by lazy {
        createPresenter()
    }

    protected abstract fun createPresenter(): T

    protected abstract val baseView: K

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.onCreate(this)
        // The presenter receives the activity before the view is attached, so baseView must be
        // usable at this point.
        presenter.attachView(baseView)
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onPause() {
        presenter.onPause()
        super.onPause()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState != null) {
            presenter.onViewStateRestored(savedInstanceState)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (outState != null) {
            presenter.onSaveInstanceState(outState)
        }
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onStop() {
        presenter.onStop()
        super.onStop()
    }

}
