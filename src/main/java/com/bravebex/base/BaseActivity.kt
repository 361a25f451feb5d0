/*
 * Base activity that injects its dependencies, owns a coroutine scope tied to its own lifetime and
 * routes all fragment navigation into the single container passed to the constructor. Add and
 * replace both go through gotoFragment, which tags each fragment and its back-stack entry with the
 * fragment's class name. Remove calls find fragments by that same tag and pop back stack entries
 * by that same name. Back presses first go to the top fragment if it is a BaseFragment, then
 * either pop the back stack or finish the activity.
 */
package com.bravebex.base

import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bravebex.android_core.Logger
import com.bravebex.di.ApplicationScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import toothpick.Toothpick

abstract class BaseActivity(val fragmentContainer: Int) : AppCompatActivity(), IFragmentNavigator {
    private val fragmentManager: FragmentManager = supportFragmentManager
    /**
     * Created in onCreate and cancelled in onDestroy, so reading it before onCreate throws because
     * it is lateinit.
     */
    lateinit var coroutineScope: CoroutineScope

    enum class TransactionType {
        ADD, REPLACE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection and scope creation run before super.onCreate, so they are ready when
        // super.onCreate recreates restored fragments.
        Toothpick.inject(this, Toothpick.openScopes(ApplicationScope::class.java))
        // With SupervisorJob, one failing child coroutine does not cancel its siblings, and work
        // runs on the IO dispatcher.
        coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        coroutineScope.cancel()
        super.onDestroy()
    }

    override fun replaceFragment(fragment: Fragment, addBackStack: Boolean, transition: Int?, animationEnter: Int?, animationExit: Int?) {
        gotoFragment(fragment, TransactionType.REPLACE, addBackStack, fragmentContainer, transition, animationEnter, animationExit)
    }

    @Suppress("unused")
    override fun addFragment(fragment: Fragment, addBackStack: Boolean, transition: Int?, animationEnter: Int?, animationExit: Int?) {
        gotoFragment(fragment, TransactionType.ADD, addBackStack, fragmentContainer, transition, animationEnter, animationExit)
    }

    override fun removeFragment(fragment: Fragment, transition: Int?, animationEnter: Int?, animationExit: Int?) {
        // The class name is the tag and back stack name that gotoFragment uses, so only a fragment
        // added through it is found here.
        val fragmentName = fragment.javaClass.name
        val oldFragment = fragmentManager.findFragmentByTag(fragmentName)
        // Does nothing at all when no fragment of that class is present.
        if (oldFragment == null) return
        fragmentManager.beginTransaction()
            .apply {
                transition?.let { setTransition(it) }
                if (animationEnter != null && animationExit != null) {
                    setCustomAnimations(animationEnter, animationExit)
                }
                remove(oldFragment)
            }
            .commitAllowingStateLoss()
        // Inclusive popping removes the entry named after the class and every entry above it.
        fragmentManager.popBackStackImmediate(fragmentName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    @Suppress("unused")
    override fun removeAndReplaceFragment(removedFragment: Fragment, addedFragment: Fragment, addBackStack: Boolean, transition: Int?, animationEnter: Int?, animationExit: Int?) {
        val fragmentName = removedFragment.javaClass.name
        val oldFragment = fragmentManager.findFragmentByTag(fragmentName)
        if (oldFragment != null) {
            fragmentManager.beginTransaction()
                .apply {
                    transition?.let { setTransition(it) }
                    if (animationEnter != null && animationExit != null) {
                        setCustomAnimations(animationEnter, animationExit)
                    }
                    remove(oldFragment)
                }
                .commitAllowingStateLoss()
        }
        // The old fragment's removal is committed before the new one replaces whatever is left in
        // the container.
        replaceFragment(addedFragment, addBackStack, transition, animationEnter, animationExit)
    }

    private fun gotoFragment(fragment: Fragment, transactionType: TransactionType, addBackStack: Boolean, @IdRes container: Int, transition: Int? = null, animationEnter: Int? = null, animationExit: Int? = null) {
        val fragmentName = fragment.javaClass.name

        // If a fragment of the same class is already present, the passed instance is dropped and
        // entries above the one named after that class are popped. For example, with back stack A,
        // B, C, navigating to a new A pops C and B and shows the existing A.
        if (fragmentManager.findFragmentByTag(fragmentName) != null) {
            fragmentManager.popBackStack(fragmentName, 0)
            return
        }

        fragmentManager.beginTransaction()
            .also { transaction ->
                transition?.let { transaction.setTransition(it) }
                if (animationEnter != null && animationExit != null) {
                    transaction.setCustomAnimations(animationEnter, animationExit)
                }
                when (transactionType) {
                    TransactionType.ADD -> transaction.add(container, fragment, fragmentName)
                    TransactionType.REPLACE -> transaction.replace(container, fragment, fragmentName)
                }
                if (addBackStack) {
                    // The entry name is the class name so that popBackStack by name above and in
                    // removeFragment can find it.
                    transaction.addToBackStack(fragmentName)
                }
            }
            .commitAllowingStateLoss()
    }

    override fun finishActivity() {
        // finishAfterTransition exists only from API 21, so older devices use a plain finish.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish()
        } else {
            finishAfterTransition()
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        val fragments = fragmentManager.fragments

        // With no fragments there is nothing to ask, so the default back handling runs.
        if (fragments.size == 0) {
            superOnBackPressed()
            return
        }

        // The last fragment in the manager's list is treated as the one on top.
        val lastFragment = fragments[fragments.size - 1]

        (lastFragment as? BaseFragment)?.let {
            // A false return means the fragment handled the press itself, and nothing more
            // happens.
            if (!it.onFragmentBackPressed()) return
        }

        // With more than one entry, the default back handling pops one. With one or none, the
        // activity finishes instead of leaving an empty container.
        return if (fragmentManager.backStackEntryCount > 1) {
            superOnBackPressed()
        } else {
            finishActivity()
        }
    }

    @Suppress("DEPRECATION")
    private fun superOnBackPressed() {
        try {
            // These container errors are logged rather than thrown.
            runOnUiThread { super.onBackPressed() }
        } catch (exception: Resources.NotFoundException) {
            Logger.d("No fragment container view id found: ${exception.message}")
        } catch (exception: IllegalArgumentException) {
            Logger.d("Cannot create fragment for a container view with no id: ${exception.message}")
        }
    }
}
