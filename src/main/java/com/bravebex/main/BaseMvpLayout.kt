/*
 * A FrameLayout base that pairs a custom view with a layout presenter created on first use. After
 * inflation finishes, the presenter receives the context and baseView through addView. Window
 * attach, detach and visibility changes are passed to the presenter, and subclasses get matching
 * open hooks. Saved state is one Bundle that holds the subclass entries, the superclass state
 * under SUPER_STATE and the presenter state under PRESENTER_STATE. Restore unpacks it the same
 * way.
 */
package com.bravebex.main

import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import io.michaelrocks.lightsaber.Injector

private const val PRESENTER_STATE = "__presenterState"
private const val SUPER_STATE = "__superState"

abstract class BaseMvpLayout<K : BaseMvpView, T : BaseMvpLayoutPresenter<K>> : FrameLayout {
    protected val appInjector: Injector get() = baseActivity.appInjector
    /**
     * Takes the activity from the context directly, or from one ContextWrapper level down. Any
     * other context makes the cast throw ClassCastException.
     */
    protected val baseActivity: BaseActivity get() =
        (context as? BaseActivity) ?: ((context as ContextWrapper).baseContext as BaseActivity)
    protected abstract val baseView: K
    private val presenterDelegate = lazy { createPresenter() }
    val presenter: T by presenterDelegate
    protected abstract fun createPresenter() : T

    open fun onInvisibleToWindow() { }
    open fun onGoneToWindow() { }
    open fun onVisibleToWindow() { }

    open fun onRestoreInstanceState(state: Bundle) {

    }

    open fun onSaveInstanceState(state: Bundle) {

    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        presenter.onDetachedFromWindow()

        super.onDetachedFromWindow()
    }

    /**
     * Layouts built in code without inflation do not get onFinishInflate, so their presenter never
     * receives this addView call.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        presenter.addView(context, baseView)
    }

    /**
     * Only a Bundle is treated as this class's own state, and anything else goes to the superclass
     * unchanged. The presenter gets null when no presenter state was stored.
     */
    protected final override fun onRestoreInstanceState(state: Parcelable?) {
        if (state != null && state is Bundle) {
            this.onRestoreInstanceState(state)
            presenter.onRestoreInstanceState(state.getBundle(PRESENTER_STATE))
            super.onRestoreInstanceState(state.getParcelable(SUPER_STATE))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Subclass entries go into the same bundle first, so they must not reuse the two reserved
     * keys. A null superclass or presenter state is simply left out.
     */
    protected final override fun onSaveInstanceState(): Parcelable? {
        val state = Bundle()
        this.onSaveInstanceState(state)
        val superState = super.onSaveInstanceState()
        if (superState != null) {
            state.putParcelable(SUPER_STATE, superState)
        }
        val presenterState = presenter.onSaveInstanceState()
        if (presenterState != null) {
            state.putParcelable(PRESENTER_STATE, presenterState)
        }

        return state
    }

    /**
     * On VISIBLE the subclass hook runs before the presenter. On INVISIBLE and GONE the presenter
     * is told first.
     */
    protected final override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        when (visibility) {
            View.VISIBLE -> {
                onVisibleToWindow()
                presenter.onVisibleToWindow()
            }
            View.INVISIBLE -> {
                presenter.onInvisibleToWindow()
                onInvisibleToWindow()
            }
            View.GONE -> {
                presenter.onGoneToWindow()
                onGoneToWindow()
            }
        }
    }

    /**
     * Creates the presenter if it does not exist yet, then stores the tag on it.
     */
    fun setHandlerTag(handlerTag: Int) {
        presenter.handlerTag = handlerTag
    }
}
