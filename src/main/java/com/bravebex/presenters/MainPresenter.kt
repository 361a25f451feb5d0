/*
 * Drives the main view: on attach it posts the environment configuration, subscribes to events,
 * and opens a first scene for any stored external image, external video or remote video object.
 * Event handlers then turn bus events into view calls, such as exit-from-VR codes into scene
 * switches and orientation events into starting or stopping the sensor service. postEnvironment
 * and handleChromiumSubscription are hooks for subclasses to override. Every view call goes
 * through the nullable view, so an event that arrives while no view is attached does nothing.
 */
package com.bravebex.presenters

import android.os.Bundle
import com.bravebex.basevr.events.ExitFromVrEvent
import com.bravebex.basevr.events.PermissionsRequestEvent
import com.bravebex.basevr.events.ShowExitFromVrEvent
import com.bravebex.browser.events.ChromiumSubscriptionRequestEvent
import com.bravebex.flat.models.ResourceWithModeModel
import com.bravebex.interactors.DisposableObjectStorageInteractor
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.market.events.OrientationListenerEvent
import `in`.bravebex.vree.ImageItem
import com.bravebex.networking.events.SocialAuthRequestEvent
import com.bravebex.vrapps.events.OpenMarketEvent
import com.bravebex.utils.EnvironmentFactory
import com.bravebex.views.MainView
import `in`.bravebex.launcher.models.ExternalImageModel
import `in`.bravebex.launcher.models.ExternalVideoModel
import javax.inject.Inject

open class MainPresenter
@Inject
constructor(private val interactor: DisposableObjectStorageInteractor)
        : BaseMvpPresenter<MainView>() {

    // Opens a scene for any stored external object; falls back to the logo scene.
    private fun openFirstScene() {
        // This flag is set only inside the callbacks, so the final check counts only results
        // delivered before requestObject returns; a callback that arrives later still shows its
        // scene, but only after the logo fallback has already run.
        var isFound = false
        interactor.requestObject(ExternalImageModel::class.java) {
            // A null stored object or a null dump result skips the scene; each object type that is
            // present triggers its own show call.
            it?.dump()?.let {
                isFound = true
                view?.showExternalImageScene(
                        ImageItem(
                                it.imageId,
                                it.filePath,
                                it.title,
                                0,
                                0
                        )
                )
            }
        }

        interactor.requestObject(ExternalVideoModel::class.java) {
            it?.dump()?.let {
                isFound = true
                view?.showExternalVideoScene(it.path, it.title)
            }
        }

        interactor.requestObject(ResourceWithModeModel::class.java) {
            it?.dump()?.let {
                isFound = true
                view?.showRemoteVideoScene(it.item.schemeId, it.item.title, it.item.icon, Bundle(), it.mode)
            }
        }

        if (!isFound) {
            view?.showLogoScene()
        }
    }

    // Codes with no branch are ignored; the 1003 used by the permissions handler below maps to
    // showPermissions.
    fun handleExitFromVr(type: Int) {
        when (type) {
            10002 -> view?.showFlat()
            10001 -> view?.showLogoScene()
            1003 -> view?.showPermissions()
            1004 -> view?.showShellMobile()
            1005 -> view?.showLinking()
        }
    }

    fun onEvent(event: ShowExitFromVrEvent) {
        view?.showExitFromVrDialogScene(event.enterType)
    }

    fun onEventMainThread(event: ChromiumSubscriptionRequestEvent) {
        handleChromiumSubscription()
    }

    protected open fun postEnvironment() {
        postSticky(EnvironmentFactory.DEFAULT_ENVIRONMENT.remoteVideoPlayerConfigurationEvent)
        postSticky(EnvironmentFactory.DEFAULT_ENVIRONMENT.mainModuleConfigurationEvent)
        postSticky(EnvironmentFactory.DEFAULT_ENVIRONMENT.userInputConfigurationEvent)
        postSticky(EnvironmentFactory.DEFAULT_ENVIRONMENT.commonConfigurationEvent)
    }

    override fun attachView(v: MainView) {
        super.attachView(v)

        // Posted before subscribing and before the first scene opens, through the overridable
        // hook, so subclasses can supply their own environment.
        postEnvironment()
        // False stops the sensor service through the OrientationListenerEvent handler below, so
        // the presenter subscribes first (onStart's subscribe then does nothing).
        subscribe()
        post(OrientationListenerEvent(false))

        openFirstScene()
    }

    fun onEvent(event: ExitFromVrEvent) {
        handleExitFromVr(event.enterType)
    }

    fun onEventMainThread(event: OrientationListenerEvent) {
        if (event.isEnable) {
            view?.startSensorService()
        } else {
            view?.stopSensorService()
        }
    }

    fun onEventMainThread(event: OpenMarketEvent) {
        view?.showMarketScene(event.cleanupTag, event.cleanupFlag)
    }

    fun onEvent(event: PermissionsRequestEvent) {
        // Passes 1003, the same code that handleExitFromVr maps to showPermissions.
        view?.showExitFromVrDialogScene(1003)
    }

    fun onEventMainThread(event: SocialAuthRequestEvent?) {
        // A null event is ignored.
        if(event != null) view?.showSignInScene()
    }

    protected open fun handleChromiumSubscription() {}
}
