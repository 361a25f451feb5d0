/*
 * Runs the enjoying step of the Voyager onboarding: it counts each creation in a stored property,
 * shows the signed-in profile from the sticky AuthenticatedEvent, and lets the user share the
 * referral link or move on.
 */
package com.bravebex.onboarding.presenters

import android.content.Context
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.onboarding.views.VoyagerEnjoyingView
import `in`.bravebex.launcher.getProperty
import `in`.bravebex.launcher.setProperty
import `in`.bravebex.launcher.utils.Utils

class VoyagerEnjoyingPresenter : VoyagerPresenter<VoyagerEnjoyingView>() {

    override fun onCreate(context: Context) {
        super.onCreate(context)
        // The counter reads 0 when unset, so the first creation stores 1.
        context.setProperty("VOYAGER_ENJOYING_COUNT", context.getProperty("VOYAGER_ENJOYING_COUNT", 0) + 1)
    }

    override fun onStart() {
        super.onStart()
        val authenticatedEvent = getStickyEvent(AuthenticatedEvent::class.java)
        if (authenticatedEvent != null) {
            val profile = authenticatedEvent.profile
            if (profile != null) {
                view?.setProfile(profile)
            }
        }
    }

    fun onLaterClick() {
        view?.onNextFragment()
    }

    fun onShareClick() {
        if (url.isNotEmpty()) {
            context?.let { Utils.shareLink(it, url) }
            context?.setProperty("LINK_SHARED", true)
        }
    }
}
