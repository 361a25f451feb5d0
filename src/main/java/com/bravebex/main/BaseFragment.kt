/*
 * Base fragment that inflates contentResId and, once its view exists, can make its layout's
 * toolbar the host activity's support action bar. Back key presses and toolbar navigation go first
 * to the overridable hooks onBackPressed and onLongBackPressed, and fall back to the activity's
 * back handling. Subclasses shape the bar through needToolbar, needsUpButton, title, icon and
 * customView. The host must be a BaseActivity, because the activity is cast to that type.
 */
package com.bravebex.main

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bravebex.infrastructure.FdLog
import io.michaelrocks.lightsaber.Injector
import `in`.bravebex.launchers.base.R

abstract class BaseFragment : Fragment() {
    protected open val customView: View? = null
    /**
     * Drawable resource id for the action bar icon. It is applied only when it is greater than 0
     * and no up button is shown, and -1 means no icon.
     */
    protected var icon = -1

    protected val appInjector: Injector
        get() = baseActivity.appInjector

    /**
     * Throws if the fragment is detached or hosted by an activity of another type.
     */
    protected val baseActivity: BaseActivity
        get() = activity as BaseActivity

    protected abstract val contentResId: Int

    /**
     * Called from onViewCreated. It does nothing if the layout has no toolbarView, and the
     * toolbar's visibility follows needToolbar.
     */
    private fun updateToolbar() {
        val toolbar = toolbar

        if (toolbar != null) {
            toolbar.setVisible(needToolbar())
            if (needToolbar()) {
                val baseActivity = baseActivity
                baseActivity.setSupportActionBar(toolbar)
                // Zero insets make the navigation button and title sit at the toolbar's edges.
                toolbar.setContentInsetsAbsolute(0, 0)
                toolbar.contentInsetEndWithActions = 0
                toolbar.contentInsetStartWithNavigation = 0
                // A long press on the navigation button goes to onLongBackPressed, whose result
                // tells the view whether the press was consumed. The button is resized to
                // nav_button_size only when its params are Toolbar.LayoutParams.
                findNavButtonView(toolbar)?.let {
                    it.setOnLongClickListener {
                        onLongBackPressed()
                    }
                    val lp = it.layoutParams
                    if(lp is Toolbar.LayoutParams) {
                        val size = resources.getDimension(R.dimen.nav_button_size).toInt()
                        lp.height = size
                        lp.width = size
                    }
                }
                toolbar.setNavigationOnClickListener { onHomePressed() }

                val actionBar = baseActivity.supportActionBar
                if (actionBar != null) {
                    actionBar.setDisplayShowHomeEnabled(false)
                    actionBar.setDisplayUseLogoEnabled(false)
                    actionBar.setHomeButtonEnabled(false)
                    // For example, with needsUpButton true the up arrow shows and icon is ignored.
                    // With it false and icon set to -1, no icon is set.
                    if (needsUpButton()) {
                        actionBar.setDisplayHomeAsUpEnabled(true)
                    } else {
                        actionBar.setDisplayHomeAsUpEnabled(false)
                        if (icon > 0) {
                            actionBar.setIcon(icon)
                        }
                    }
                    setHasOptionsMenu(true)
                    val title = title
                    // The activity title can be null at runtime, and it is then shown as empty
                    // text.
                    actionBar.title = title ?: ""

                    val customView = customView
                    // The custom view and the title text are exclusive. A non-null customView
                    // fills the bar, since -1 means match parent in both dimensions, and the title
                    // is hidden.
                    actionBar.setDisplayShowCustomEnabled(customView != null)
                    actionBar.setDisplayShowTitleEnabled(customView == null)
                    if (customView != null) {
                        actionBar.setCustomView(
                                customView,
                                ActionBar.LayoutParams(-1, -1)
                        )
                    }
                }
            }
        }
    }

    protected open val title: CharSequence
        get() = baseActivity.title

    /**
     * Throws if called while the fragment has no context, for example when detached.
     */
    override fun getContext() =
        super.getContext() as Context

    protected open val toolbar: Toolbar?
        get() = view?.findViewById(R.id.toolbarView) as Toolbar?

    protected fun hideKeyBoardIfOptions() {
        // This guard keeps a detached fragment from reaching the baseActivity cast, which would
        // throw.
        if (activity != null) {
            baseActivity.hideKeyBoardIfOptions()
            val view = view
            view?.requestFocus()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The view is inflated without attaching it, because the fragment manager adds it to the
        // container.
        return inflater.inflate(contentResId, container, false)
    }

    protected open fun needToolbar(): Boolean {
        return false
    }

    protected open fun needsUpButton(): Boolean {
        return true
    }

    protected open fun onBackPressed(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    protected open fun onLongBackPressed(): Boolean {
        return false
    }

    /**
     * Handles toolbar navigation and unhandled long back presses. The fragment's hook runs first,
     * and the activity goes back only when that hook returns false.
     */
    protected fun onHomePressed() {
        hideKeyBoardIfOptions()
        if (!onBackPressed()) {
            baseActivity.onBackPressed()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateToolbar()

        // The root view has to be focusable and focused, or the key listener below receives no key
        // events.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        // Short back press: the DOWN event returns false, and the UP event returns onBackPressed's
        // result, so a false lets the activity handle it. Long press: the DOWN event with
        // isLongPress tries onLongBackPressed, else onHomePressed, and is consumed.
        view.setOnKeyListener { _, i, event ->
            if (i == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (event.isLongPress) {
                        if (!onLongBackPressed()) {
                            onHomePressed()
                        }
                        return@setOnKeyListener true
                    }
                } else if (event.action == KeyEvent.ACTION_UP) {
                    return@setOnKeyListener onBackPressed()
                }
            }
            false
        }
    }

    protected open fun showKeyboard() {
        baseActivity.showKeyboard()
    }

    protected open fun setToolbar(toolbar: Toolbar?) {

    }
}

// Toolbar does not expose its navigation button, so read its private field.
private fun findNavButtonView(toolbar: Toolbar): View? {
    // Reads the field by name through reflection. Any failure is logged and yields null, so the
    // navigation button setup is simply skipped.
    try {
        val field = toolbar.javaClass.getDeclaredField("mNavButtonView")
        if (field != null) {
            field.isAccessible = true
            return field.get(toolbar) as? View
        }
    } catch (tr: Exception) {
        FdLog.e("BaseMvpFragment", tr)
    }
    return null
}
