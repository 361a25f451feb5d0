/*
 * Application-wide activity callback that logs each created activity's simple class name to the
 * action tracker. For fragment activities it also attaches a fragment callback sharing the same
 * tracker. Only creation does any work; every other override just delegates to the empty defaults
 * of the base interface.
 */
package com.bravebex.main

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bravebex.infrastructure.IActionTracker

class ActivityActionTrackingImplementation(private val actionTracker: IActionTracker) : ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity?, bundle: Bundle?) {
        super.onActivityCreated(activity, bundle)

        if (activity != null) {
            val simpleName = activity.javaClass.simpleName

            // A new FragmentActionTrackingImplementation is registered per activity, and passing
            // true makes it also receive callbacks from nested child fragment managers.
            actionTracker.logClassCreation(simpleName)

            (activity as? FragmentActivity)?.supportFragmentManager?.registerFragmentLifecycleCallbacks(
                    FragmentActionTrackingImplementation(actionTracker),
                    true
            )
        }
    }

    override fun onActivityDestroyed(activity: Activity?) {
        super.onActivityDestroyed(activity)
    }

    override fun onActivityPaused(activity: Activity?) {
        super.onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity?) {
        super.onActivityResumed(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity?, bundle: Bundle?) {
        super.onActivitySaveInstanceState(activity, bundle)
    }

    override fun onActivityStarted(activity: Activity?) {
        super.onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity?) {
        super.onActivityStopped(activity)
    }
}
