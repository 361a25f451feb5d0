/*
 * Decides which social accounts can still be linked and what follows a link. Security contexts
 * from AuthenticatedEvent are kept as class names, and on start the available accounts are
 * filtered against them before being shown. After a link the cache is cleared and the profile is
 * requested from the server. Profile loading drives the progress state, and a loaded profile
 * closes the screen. The profile listener is set in onStart, and the interactor is disposed in
 * onStop.
 */
package com.bravebex.auth.linking

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.auth.listeners.IProfile
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.social.ISocialAccountConfiguration
import com.bravebex.storage.ICache
import javax.inject.Inject

class LinkAccountsPresenter @Inject constructor(
    private val cache: ICache,
    private val profileInteractor: ProfileInteractor,
    private val accountsManager: SocialAccountsManager
) : BaseMvpPresenter<LinkAccountsView>() {
    /**
     * Class names of the current security contexts, compared with each account's
     * matchingSecurityContextId; empty until an AuthenticatedEvent arrives.
     */
    private var contexts = HashSet<String>()

    fun onAccountSelected(accountConfig: ISocialAccountConfiguration) {
        // Any other configuration type falls through and does nothing.
        when (accountConfig) {
            is SocialAccountsManager.FacebookSocialAccountConfiguration -> {
                view?.openFacebookLinking()
            }
            is SocialAccountsManager.PhoneSocialAccountConfiguration -> {
                view?.openFirebaseLinking()
            }
        }
    }

    fun onEvent(event: AuthenticatedEvent) {
        // A null list keeps the previous set.
        event.securityContexts?.let { contexts ->
            this.contexts = contexts.map { it.javaClass.name }.toHashSet()
        }
    }

    fun onLinkSuccess() {
        view?.showProgress()
        cache.clearCache()
        profileInteractor.requestProfileByServer()
    }

    override fun onStart() {
        super.onStart()
        profileInteractor.profileListener = object : IProfile {
            override fun onLoad(profile: ProfileItem) {
                view?.onBack()
            }

            override fun onFailed() {
                view?.hideProgress()
            }

            override fun onLoading() {
                view?.showProgress()
            }

            override fun onUnauthorized() {
                view?.hideProgress()
            }
        }
        profileInteractor.initialize()
        // If the view has detached when the callback runs, the list is dropped. Example: with a
        // FacebookSecurityContext stored, only the phone entry remains, if it was offered.
        accountsManager.requestAvailableSocialAccounts {
            view?.let { view ->
                view.setSocialAccountButtons(
                    it.filterTo(arrayListOf()) { !contexts.contains(it.matchingSecurityContextId) }
                )
            }
        }
    }

    override fun onStop() {
        profileInteractor.dispose()
        super.onStop()
    }
}
