/*
 * Declares the navigation calls a host offers to its fragments: replacing, adding and removing
 * fragments, each optionally with a transition and enter or exit animations, the first two
 * optionally on the back stack, plus finishing the host activity.
 */
package com.bravebex.base

import androidx.annotation.AnimRes
import androidx.fragment.app.Fragment

interface IFragmentNavigator {
    fun replaceFragment(
        fragment: Fragment,
        addBackStack: Boolean = true,
        transition: Int? = null,
        animationEnter: Int? = null,
        animationExit: Int? = null
    )

    fun addFragment(
        fragment: Fragment,
        addBackStack: Boolean = true,
        transition: Int? = null,
        animationEnter: Int? = null,
        animationExit: Int? = null
    )

    fun removeFragment(
        fragment: Fragment,
        transition: Int? = null,
        @AnimRes animationEnter : Int? = null,
        @AnimRes animationExit : Int? = null
    )

    /**
     * Combines removing one fragment with adding another in a single call.
     */
    fun removeAndReplaceFragment(
        removedFragment: Fragment,
        addedFragment: Fragment,
        addBackStack: Boolean = true,
        transition: Int? = null,
        animationEnter: Int? = null,
        animationExit: Int? = null
    )

    fun finishActivity()
}
