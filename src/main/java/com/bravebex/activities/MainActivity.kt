/*
 * Hosts the VR scenes and carries out what MainPresenter asks of its view. Each show* method
 * either puts a scene built on bravebexContext onto sceneManager, or leaves VR through
 * IAppTransitions, an activity or a service. The presenter is taken from the injector once, told
 * of each lifecycle step and attached in onCreate, and the ChromiumLayoutManager follows the same
 * steps around it. Resume and pause run in mirror order, so the presenter resumes before the
 * layout manager and pauses after it.
 */
package com.bravebex.activities

import android.content.Intent
import android.os.Bundle
import com.bravebex.auth.linking.LinkAccountsActivity
import com.bravebex.browser.ChromiumLayoutManager
import com.bravebex.basevr.framework.SceneActivity
import com.bravebex.basevr.scenes.ExitFromVrScene
import com.bravebex.infrastructure.IAppTransitions
import com.bravebex.ioc.IEnrichableActivity
import com.bravebex.main.environment.MainModuleConfigurationEvent
import com.bravebex.main.helpers.SceneHelpers
import com.bravebex.main.scenes.ExternalVideoScene
import com.bravebex.main.scenes.LogoScene
import com.bravebex.market.scenes.MarketScene
import com.bravebex.mediavr.scenes.vree.VreeFullImageScene
import `in`.bravebex.vree.ImageItem
import `in`.bravebex.shell.services.SensorService
import com.bravebex.presenters.MainPresenter
import com.bravebex.remote.scenes.VideoPlayerScene
import com.bravebex.remote.services.data.RemoteVideoItemDescription
import com.bravebex.views.MainView
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.getInstance

/**
 * The VR host: a SceneActivity whose MainPresenter picks the first scene (LogoScene unless an
 * external file or resource was handed over) and answers the exit-from-VR choices.
 */
open class MainActivity : SceneActivity(), MainView, IEnrichableActivity {
    /**
     * lateinit: any read before it is set, such as resolving presenter too early, throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var appInjector: Injector

    /**
     * Open so a subclass can supply another presenter. The getter asks the injector on every read,
     * so this class reads it only through presenter.
     */
    open val mainPresenter: MainPresenter
        get() = appInjector.getInstance<MainPresenter>()

    /**
     * Lazy keeps the first presenter the injector gives, so every lifecycle call and attachView
     * reach the same instance even if getInstance makes a new one per call. The first read is in
     * onCreate, after appInjector is set.
     */
    protected val presenter: MainPresenter by lazy { mainPresenter }

    /**
     * Resolved from the injector on every read, so the show* methods that use it need appInjector
     * to be set already.
     */
    private val transitions: IAppTransitions
        get() = appInjector.getInstance<IAppTransitions>()

    /**
     * Made with the activity, before onCreate runs. It gets its layout and this activity in
     * onCreate, then follows onResume, onPause and onDestroy.
     */
    private val chromiumLayoutManager = ChromiumLayoutManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The application's lifecycle callbacks set appInjector during super.onCreate.
        super.onCreate(savedInstanceState)
        // The skyboxes that the settings' skybox picker offers (placeholder images).
        resourcesManager.addSkyboxRes(com.bravebex.main.R.drawable.skybox_sky)
        resourcesManager.addSkyboxRes(com.bravebex.main.R.drawable.skybox_sea)
        // The layout is assigned before the manager's own onCreate receives this activity.
        chromiumLayoutManager.apply { layout = getLayout(); onCreate(this@MainActivity) }
        presenter.onCreate(this)
        presenter.attachView(this)
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
        chromiumLayoutManager.onResume()
    }

    override fun onPause() {
        chromiumLayoutManager.onPause()
        presenter.onPause()
        super.onPause()
    }

    override fun onStop() {
        presenter.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // Tears down in the reverse of onCreate's order: presenter, then layout manager, then
        // super.
        presenter.onDestroy()
        chromiumLayoutManager.onDestroy()
        super.onDestroy()
    }

    override fun showProgress() {}

    override fun hideProgress() {}

    override fun showShellMobile() {
        transitions.openMobileShell(this)
    }

    override fun showLogoScene() {
        sceneManager.show(LogoScene(bravebexContext))
    }

    /**
     * Copies the arguments into a RemoteVideoItemDescription, with uid becoming its scheme id.
     * mode goes on the VideoPlayerScene, not on the description.
     */
    override fun showRemoteVideoScene(uid: String, title: String, icon: String, payloads: Bundle, mode: Int) {
        val description = RemoteVideoItemDescription()
        description.setSchemeId(uid)
        description.title = title
        description.icon = icon
        description.payloads = payloads
        sceneManager.show(VideoPlayerScene(bravebexContext).apply {
            videoDescription = description
            this.mode = mode
        })
    }

    override fun showLinking() {
        startActivity(Intent(this, LinkAccountsActivity::class.java))
    }

    override fun showPermissions() {
        transitions.openSettings(this, true)
    }

    override fun showSignInScene() {
        // The sticky event is the last MainModuleConfigurationEvent posted. When none has been
        // posted it is null, and sign-in falls back to FACEBOOK_SIGNIN.
        val configuration = eventBus.getStickyEvent(MainModuleConfigurationEvent::class.java)
        sceneManager.show(SceneHelpers.createSignInScene(bravebexContext, null,
                configuration?.signInType ?: MainModuleConfigurationEvent.FACEBOOK_SIGNIN))
    }

    override fun showMarketScene(cleanTag: String, cleanFlag: Int) {
        sceneManager.show(MarketScene(bravebexContext), null, cleanTag, cleanFlag)
    }

    override fun startSensorService() {
        startService(Intent(this, SensorService::class.java))
    }

    override fun stopSensorService() {
        stopService(Intent(this, SensorService::class.java))
    }

    override fun showExternalVideoScene(filePath: String, title: String) {
        // Both setters are applied while the scene is built, before sceneManager shows it.
        sceneManager.show(ExternalVideoScene(bravebexContext).apply {
            setIsTheFirstScene()
            setVideoFile(filePath, title)
        })
    }

    // The handed-over image is the first scene, so closing it opens the usual start (as with
    // ExternalVideoScene).
    override fun showExternalImageScene(imageItem: ImageItem) {
        // An anonymous subclass so that dismiss runs the base dismiss first and only then opens
        // LogoScene.
        sceneManager.show(object : VreeFullImageScene(bravebexContext) {
            override fun dismiss() {
                super.dismiss()
                showLogoScene()
            }
        }.apply { setImage(imageItem) })
    }

    override fun showExitFromVrDialogScene(type: Int) {
        // type is handed to the scene unchanged as exitType.
        sceneManager.show(ExitFromVrScene(bravebexContext).apply { exitType = type })
    }

    override fun showFlat() {
        transitions.openFlat(this)
    }
}
