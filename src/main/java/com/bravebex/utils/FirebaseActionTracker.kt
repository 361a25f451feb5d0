/*
 * Forwards each tracked action to the Firebase Analytics instance obtained from the given context;
 * the class is open and ShellActionTracker extends it.
 */
package com.bravebex.utils

import android.content.Context
import android.os.Bundle

import com.bravebex.infrastructure.IActionTracker
import com.google.firebase.analytics.FirebaseAnalytics

open class FirebaseActionTracker(context: Context) : IActionTracker {
    private val analytics = FirebaseAnalytics.getInstance(context)

    override fun logAction(event: String, bundle: Bundle) {
        analytics.logEvent(event, bundle)
    }
}
