/*
 * Sends profile-description updates over the event bus. When a result comes back, it writes the
 * new description into the profile that ProfileInteractor serves and then notifies
 * updateProfileListener, passing the title on success and null on failure.
 */
package com.bravebex.auth.interactors

import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.interactors.base.EventBusInteractor
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.events.SocialUpdateUserResultEvent
import javax.inject.Inject
import org.jetbrains.anko.bundleOf

class UpdateProfileInteractor @Inject
constructor(eventBus: IEventBus, private val profileInteractor: ProfileInteractor) : EventBusInteractor(eventBus) {

    var updateProfileListener: ((title: String?) -> Unit)? = null

    @Suppress("unused")
    fun onEventMainThread(event: SocialUpdateUserResultEvent) {
        when (event.status) {
            1 -> {
                // A success that has no title leaves the profile unchanged and never calls the
                // listener.
                val title = event.bundle.getString("title")
                if (title != null) {
                    profileInteractor.requestProfile {
                        profile ->
                        profile?.description = title
                        updateProfileListener?.invoke(title)
                    }
                }
            }
            2 -> {
                updateProfileListener?.invoke(null)
            }
        }
    }

    fun requestUpdateProfileDescription(description: String) {
        val params = bundleOf("title" to description)
        eventBus.post(SocialRequestEvent(23, params))
    }

    // Does nothing when no profile is available; it only sets the flag on that object and posts no
    // event.
    fun setInterestSelected() {
        profileInteractor.requestProfile {
            profile ->
            profile?.interestSelected = true
        }
    }
}
