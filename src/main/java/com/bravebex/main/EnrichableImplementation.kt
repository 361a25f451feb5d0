/*
 * Hands the app injector to each created activity that implements IEnrichableActivity; other
 * activities and a null activity are left unchanged.
 */
package com.bravebex.main

import android.app.Activity
import android.os.Bundle
import com.bravebex.ioc.IEnrichableActivity
import com.bravebex.ioc.IInjectorHolder

class EnrichableImplementation(private val injectorHolder: IInjectorHolder) : ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity?, bundle: Bundle?) {
        when (activity) {
            is IEnrichableActivity -> {
                activity.appInjector = injectorHolder.injector
            }
        }
    }
}
