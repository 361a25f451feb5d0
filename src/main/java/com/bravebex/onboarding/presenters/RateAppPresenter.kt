/*
 * Runs the rate-app onboarding step: attaching the view opens the rating dialog, a RateAppEvent
 * picks the next step by star value, and a RateCommentEvent posts the rating with any comment. The
 * rating survives recreation through the saved-state bundle. Both event paths that post a
 * SocialRequestEvent also set isRateDialogProcessed.
 */
package com.bravebex.onboarding.presenters

import android.os.Bundle
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.onboarding.events.RateAppEvent
import com.bravebex.onboarding.events.RateCommentEvent
import com.bravebex.onboarding.views.RateAppView
import `in`.bravebex.launcher.setProperty
import javax.inject.Inject
import org.jetbrains.anko.bundleOf

class RateAppPresenter @Inject constructor(
        private val actionTracker: IActionTracker
) : BaseMvpPresenter<RateAppView>() {

    companion object {
        private const val RATE = "rate"
    }

    /**
     * -1 means no rating yet, and it is the value posted if a comment arrives before any rating.
     */
    private var rating = -1

    override fun attachView(v: RateAppView) {
        super.attachView(v)
        v.showRateDialog()
    }

    fun onEventMainThread(event: RateCommentEvent) {
        actionTracker.logAction("rate_screen_comment_sent")
        val extras = bundleOf("rating" to rating)
        // A blank comment still posts the rating, just without the message key.
        if (!event.message.isBlank()) {
            extras.putString("message", event.message)
            view?.showFeedbackReceived()
        }
        context?.setProperty("isRateDialogProcessed", true)
        post(SocialRequestEvent(9, 0, extras))

        view?.openNextFragment()
    }

    fun onEventMainThread(event: RateAppEvent) {
        rating = event.rate
        actionTracker.logAction("rate_screen_app_rated", bundleOf("rating" to rating))
        // For example, 5 goes to the store, 2 opens the comment dialog, and -1 only advances;
        // ratings 0–3 are posted later with the comment.
        if (rating > 3) {
            context?.setProperty("isRateDialogProcessed", true)
            post(SocialRequestEvent(9, 0, bundleOf("rating" to rating)))
            view?.openNextFragment()
            view?.showGooglePlay()
        } else if (rating >= 0) {
            view?.showCommentDialog()
        } else {
            view?.openNextFragment()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(RATE, rating)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        // Falls back to -1 when the key is absent.
        rating = savedInstanceState.getInt(RATE, -1)
        super.onViewStateRestored(savedInstanceState)
    }

    fun onSkipClick() {
        actionTracker.logAction("rate_screen_rating_skipped")
        view?.openNextFragment()
    }
}
