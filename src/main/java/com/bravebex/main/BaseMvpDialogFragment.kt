/*
 * A dialog fragment base that builds a MaterialDialog and hands its lifecycle and button events to
 * a presenter created on first use. onCreate creates the presenter and passes it the context.
 * onCreateDialog applies default colors and routes each button to the presenter. It inflates a
 * custom view when contentResId is set, then lets subclasses adjust the builder before it is
 * built. onCreateView attaches baseView to the presenter.
 */
package com.bravebex.main

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

import `in`.bravebex.launcher.dialogs.DialogFragmentWithContext
import `in`.bravebex.launchers.base.R

import io.michaelrocks.lightsaber.Injector

abstract class BaseMvpDialogFragment<K : BaseMvpView, T> : DialogFragmentWithContext()
        where T : BaseMvpPresenter<K>,
              T : IDialogPresenter
{
    protected val appInjector: Injector get() = baseActivity.appInjector
    protected val baseActivity: BaseActivity get() = activity as BaseActivity
    protected abstract val baseView: K
    // createPresenter runs once, on the first read of presenter; onCreate reads it, so the
    // presenter exists from creation onward.
    private val presenterDelegate = lazy { createPresenter() }
    protected val presenter: T by presenterDelegate
    protected abstract fun createPresenter() : T
    protected open fun onViewCreated(view: View, savedInstanceState: Bundle?, context: Context) {
    }

    // Only values above 0 inflate a custom view, so the default of 0 gives a dialog without one.
    protected open val contentResId: Int = 0
    protected var customView: View? = null
    protected open val title: CharSequence
        get() = ""

    protected open fun onBuildDialog(builder: MaterialDialog.Builder, savedInstanceState: Bundle?, context: Context) {
    }

    // Does nothing while detached from an activity; otherwise focus moves to the fragment view, or
    // to the inflated custom view when there is none.
    protected fun hideKeyBoardIfOptions() {
        activity?.let {
            baseActivity.hideKeyBoardIfOptions()
            (view ?: customView)?.requestFocus()
        }
    }

    // The presenter is told about the cancel before the superclass handles it.
    override fun onCancel(dialog: DialogInterface) {
        presenter.onCancel()
        super.onCancel(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (context ?: throw IllegalStateException("Context is null on creating DialogFragment $this")).let {
            presenter.onCreate(it)
        }
    }

    final override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        val builder = MaterialDialog.Builder(context)
        if (contentResId > 0) {
            // The inflated view is kept in customView so hideKeyBoardIfOptions can focus it later.
            customView = LayoutInflater.from(context).inflate(contentResId, null)
            customView?.let {
                onViewCreated(it, savedInstanceState, context)
                builder.customView(it, false)
            }
        }

        // onAny runs for every button in addition to the matching onPositive, onNeutral or
        // onNegative call.
        builder
                .positiveColorRes(R.color.colorAccent)
                .neutralColorRes(R.color.textColorSecondary)
                .negativeColorRes(R.color.textColorSecondary)
                .titleColorRes(R.color.textColorPrimary)
                .onPositive { _, _ -> presenter.onPositive() }
                .onNeutral { _, _ -> presenter.onNeutral() }
                .onNegative { _, _ -> presenter.onNegative() }
                .onAny { _, action -> presenter.onAny(action) }

        // Runs after the defaults, so a subclass that sets the same builder option replaces the
        // default.
        onBuildDialog(builder, savedInstanceState, context)

        val dialog = builder.build()

        return dialog
    }

    // The presenter gets baseView each time the view is created, after the superclass builds the
    // view.
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        presenter.attachView(baseView)
        return view
    }

    // Teardown callbacks notify the presenter before the superclass, while setup callbacks notify
    // it after.
    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        presenter.onDismiss()
        super.onDismiss(dialog)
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

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    // On first creation the bundle is null, and the presenter is not called.
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            presenter.onViewStateRestored(it)
        }
    }

    // Looks for a listener of type R in the target fragment, then the parent fragment, then the activity.
    @Suppress("UNCHECKED_CAST")
    protected inline fun <reified R> actionListener(): R? {
        // The first non-null match wins, and the result is null when none of the three is an R.
        var actionListener: R? = targetFragment as? R
        if (actionListener == null) {
            actionListener = parentFragment as? R
        }
        if (actionListener == null) {
            actionListener = activity as? R
        }

        return actionListener
    }

    companion object {
        /**
         * Uses the base class name, so every subclass shares the same TAG.
         */
        val TAG: String = BaseMvpDialogFragment::class.java.simpleName
    }
}
