/*
 * Hosts a single fragment container and offers helpers to add, replace, pop and find fragments,
 * and to show or hide the keyboard. appInjector must be assigned before onStart, because the event
 * bus is fetched from it lazily on first use. The activity is subscribed to that bus only between
 * onStart and onStop. Back-stack entries are named after the fragment's canonical class name,
 * which removeFragment relies on to pop them.
 */
package com.bravebex.main

import android.content.Context
import android.os.Bundle
import android.support.annotation.AnimRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.appcompat.app.AppCompatActivity
import android.view.inputmethod.InputMethodManager
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.registerSafe
import com.bravebex.infrastructure.unregisterSafe
import com.bravebex.ioc.IEnrichableActivity
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.getInstance
import `in`.bravebex.launchers.base.R

abstract class BaseActivity : AppCompatActivity(), IEnrichableActivity {

    private lateinit var injector: Injector

    /**
     * Resolved on first access; reading it before the lateinit injector is assigned throws.
     */
    private val eventBusLazy: Lazy<IEventBus> = lazy {
        injector.getInstance(IEventBus::class)
    }

    private val eventBus: IEventBus
        get() = eventBusLazy.value

    private val layoutResId: Int = R.layout.activity_base

    override var appInjector: Injector
        get() = injector
        set(value) {
            injector = value
        }

    private fun geFragmentBackStackName(fragment: Fragment): String? = fragment.javaClass.canonicalName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(getLayoutId())

        // Only on a fresh start, because after recreation the fragment manager restores the
        // previous fragment and adding again would duplicate it. The first fragment has no
        // back-stack entry.
        if (savedInstanceState == null) {
            createFragment()?.let {
                replaceFragment(it, false)
            }
        }
    }

    override fun onStart() {
        // Registering before super.onStart and unregistering before super.onStop keeps bus
        // handlers limited to the started state.
        eventBus.registerSafe(this)

        super.onStart()
    }

    override fun onStop() {
        eventBus.unregisterSafe(this)

        super.onStop()
    }

    /**
     * Adds on top of the current fragment instead of replacing it, always with a back-stack entry;
     * an empty tag adds the fragment untagged.
     */
    fun addFragment(fragment: Fragment, tag: String = "", transit: Int = FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
        val transaction = supportFragmentManager.beginTransaction()

        if (tag.isNotEmpty()) {
            transaction.add(R.id.fragment_container, fragment, tag)
        } else {
            transaction.add(R.id.fragment_container, fragment)
        }

        transaction
                .setTransition(transit)
                .addToBackStack(geFragmentBackStackName(fragment))
                .commit()
    }

    /**
     * Popping the first entry inclusively removes all entries above it as well. This restores the
     * fragment shown before any back-stack transaction, and does nothing on an empty stack.
     */
    fun backToHomeFragment() {
        val fm = supportFragmentManager

        if (fm.backStackEntryCount > 0) {
            val bsi = fm.getBackStackEntryAt(0)

            fm.popBackStackImmediate(bsi.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    fun getBackStackEntryCount(): Int {
        return supportFragmentManager.backStackEntryCount
    }

    fun getCurrentFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

    protected open fun getLayoutId(): Int {
        return layoutResId
    }

    fun hideKeyBoardIfOptions() {
        // Hides only when a focused view is attached to a window.
        val view = currentFocus

        if (view != null) {
            val binder = view.windowToken

            if (binder != null) {
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    fun isFragmentExist(tag: String): Boolean {
        val fragment = supportFragmentManager.findFragmentByTag(tag)

        return fragment != null && !fragment.isRemoving
    }

    protected abstract fun createFragment(): Fragment?

    fun removeFragment(fragment: Fragment) {
        // Pops back to the entry named after this fragment's class, including it, so later entries
        // go too.
        supportFragmentManager.popBackStackImmediate(geFragmentBackStackName(fragment), FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun removeFragment(tag: String) {
        supportFragmentManager.findFragmentByTag(tag)?.let {
            removeFragment(it)
        }
    }

    fun replaceFragment(fragment: Fragment, withBackStack: Boolean) {
        replaceFragment(fragment, withBackStack, 0, 0, 0, 0)
    }

    /**
     * Replaces the container's contents. The pop animations apply only when the transaction is
     * reversed from the back stack.
     */
    fun replaceFragment(fragment: Fragment, withBackStack: Boolean, @AnimRes enter: Int, @AnimRes exit: Int,
                        @AnimRes enterPop: Int, @AnimRes exitPop: Int) {
        val transaction = supportFragmentManager.beginTransaction()

        transaction.setCustomAnimations(enter, exit, enterPop, exitPop)
                .replace(R.id.fragment_container, fragment)
        if (withBackStack) {
            transaction.addToBackStack(geFragmentBackStackName(fragment))
        }

        transaction.commit()
    }

    fun setFragment(fragment: Fragment) {
        val fm = supportFragmentManager
        // A null name with the inclusive flag clears the whole back stack first, leaving the new
        // fragment with nothing to return to.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        replaceFragment(fragment, false)
    }

    fun showKeyboard() {
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(currentFocus, 1)
        }
    }

    companion object {
        private val TAG: String = BaseActivity::class.java.simpleName
    }
}
