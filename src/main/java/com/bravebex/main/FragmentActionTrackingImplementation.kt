/*
 * Reports each fragment creation to the action tracker by the fragment's simple class name, after
 * the default callback has run, on every fragment manager it is registered with.
 */
package com.bravebex.main

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bravebex.infrastructure.IActionTracker

class FragmentActionTrackingImplementation(private val actionTracker: IActionTracker): androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {

    override fun onFragmentCreated(fragmentManager: FragmentManager, fragment: Fragment, savedInstanceState: Bundle?) {
        super.onFragmentCreated(fragmentManager, fragment, savedInstanceState)
        actionTracker.logClassCreation(fragment::class.java.simpleName)
    }
}
