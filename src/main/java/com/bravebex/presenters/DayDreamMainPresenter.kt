/*
 * Main presenter variant that posts the DAYDREAM_ENVIRONMENT configuration events instead of the
 * default ones when a view attaches.
 */
package com.bravebex.presenters

import com.bravebex.interactors.DisposableObjectStorageInteractor
import com.bravebex.utils.EnvironmentFactory
import javax.inject.Inject

class DayDreamMainPresenter
@Inject
constructor(disposableObjectStorageInteractor: DisposableObjectStorageInteractor)
    : MainPresenter(disposableObjectStorageInteractor) {
    override fun postEnvironment() {
        postSticky(EnvironmentFactory.DAYDREAM_ENVIRONMENT.remoteVideoPlayerConfigurationEvent)
        postSticky(EnvironmentFactory.DAYDREAM_ENVIRONMENT.mainModuleConfigurationEvent)
        postSticky(EnvironmentFactory.DAYDREAM_ENVIRONMENT.userInputConfigurationEvent)
        postSticky(EnvironmentFactory.DAYDREAM_ENVIRONMENT.commonConfigurationEvent)
    }

    // Leaves chromium subscription requests as a no-op, the same as the base.
    override fun handleChromiumSubscription() {}
}
