/*
 * Base for Voyager screens that need a referral link: it asks for the link on start while none is
 * held, re-posts a loaded answer for its hostTag as a sticky ReferralUrlReadyEvent, and keeps the
 * first URL it receives, hiding progress then. A profile with referrals marks the link as already
 * shared on creation.
 */
package com.bravebex.onboarding.presenters

import android.content.Context
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialGetReferralLinkEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.onboarding.views.VoyagerView
import `in`.bravebex.launcher.events.ReferralUrlReadyEvent
import `in`.bravebex.launcher.setProperty

open class VoyagerPresenter<T : VoyagerView> : BaseMvpPresenter<T>() {
    protected var url = ""

    init {
        hasStickyEvents = true
    }

    override fun onCreate(context: Context) {
        super.onCreate(context)
        val authenticatedEvent = getStickyEvent(AuthenticatedEvent::class.java)
        // A missing event or profile counts as 0 referrals and leaves LINK_SHARED untouched.
        if (authenticatedEvent?.profile?.referralsCount ?: 0 > 0) {
            context.setProperty("LINK_SHARED", true)
        }
    }

    override fun onStart() {
        super.onStart()
        // Asked once this presenter listens; the link comes back as SocialGetReferralLinkEvent.
        if (url.isEmpty()) {
            post(SocialRequestEvent(SocialRequestEvent.REQUEST_REFERRAL_LINK, hostTag))
        }
    }

    fun onEvent(e: SocialGetReferralLinkEvent) {
        // Only loaded answers to this presenter's own request are forwarded.
        if (e.requestIdentity == hostTag && e.status == SocialBaseEvent.STATUS_LOADED) {
            postSticky(ReferralUrlReadyEvent(e.url))
        }
    }

    fun onEventMainThread(e: ReferralUrlReadyEvent) {
        if (url.isEmpty()) {
            url = e.url
            view?.hideProgress()
        }
    }

    override fun attachView(v: T) {
        super.attachView(v)
        // Progress stays up until onEventMainThread stores the URL.
        if (url.isEmpty()) {
            view?.showProgress()
        }
    }
}
