/*
 * Sets up the application process at startup and handles app-wide events. When the process starts,
 * attachBaseContext runs first, then onCreate. onCreate decides whether this is a secondary or
 * isolated process, sets the shared networking constants, and only in the main process builds the
 * dependency injector, remote config, crash reporting, version-change cache clearing and native
 * library downloads. The lazily built injector is the state that the onEvent handlers, the cache
 * clearing and onTerminate all rely on. ChromiumManager is used in every process and is attached,
 * initialized and dismissed at the matching lifecycle steps.
 */
package com.bravebex

import android.app.Service
import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import com.androidnetworking.AndroidNetworking
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.basevr.services.UserInputService
import com.bravebex.basevr.utils.FdLog
import com.bravebex.browser.ChromiumManager
import com.bravebex.di.components.ApplicationComponent
import com.bravebex.infrastructure.IRemoteConfigFetcher
import com.bravebex.infrastructure.events.CrashlyticsEvent
import com.bravebex.main.BaseApplication
import com.bravebex.main.events.SearchByKeywordProviderPercentEvent
import com.bravebex.market.data.MarketService
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.bravebex.networking.services.HostService
import com.bravebex.networking.services.events.LogoutRequestEvent
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent
import com.bravebex.remote.events.YoukuStreamFetcherEvent
import com.bravebex.remote.services.RemoteVideoApiService
import com.bravebex.services.SocialServiceVr
import com.bravebex.storage.ICache
import com.bravebex.tools.SystemLocaleHelper
import com.bravebex.utils.ActionTrackerEventCatcher
import com.bravebex.utils.StaticLogger
import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.FirebaseApp
import `in`.bravebex.launcher.getProperty
import `in`.bravebex.launcher.setProperty
import io.fabric.sdk.android.Fabric
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.Lightsaber
import io.michaelrocks.lightsaber.getInstance
import io.paperdb.Paper
import kotlin.reflect.KClass
import org.videolan.libvlc.LibrariesManager

class MainApp : BaseApplication() {

    /**
     * One shared ChromiumManager is used by attachBaseContext, onCreate and onTerminate, so its
     * lifecycle follows the application's.
     */
    private val chromiumManager: ChromiumManager = ChromiumManager.instance

    /**
     * The injector is built on first access rather than at construction, so processes that never
     * ask for it, such as isolated ones, never create the ApplicationComponent.
     */
    private val injectorLazy = lazy {
        Lightsaber.get().createInjector(ApplicationComponent(applicationContext))
    }

    private val appInjector: Injector
        get() = injectorLazy.value

    private val isMainProcess: Boolean
        get() {
            val processName = getProcessName(this)
            // Android gives secondary processes names with a ":" suffix. A name without a colon,
            // or a name that cannot be read (null), counts as the main process.
            return processName == null || !processName.contains(":")
        }

    override val injector: Injector
        get() = appInjector

    /**
     * These five service classes are handed to the base application through the overridden
     * property.
     */
    override val services: List<KClass<out Service>>
        get() = listOf(
                SocialServiceVr::class,
                MarketService::class,
                RemoteVideoApiService::class,
                HostService::class,
                UserInputService::class
        )

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Called after super.attachBaseContext so the Chromium manager receives an application
        // whose base context is already set.
        chromiumManager.attachBaseContext(this)
    }

    override fun onCreate() {
        var isolatedProcess = false
        // A process counts as isolated if Chromium reports process isolation or if it is not the
        // main process. In either case the main-process-only setup below is skipped.
        if (chromiumManager.checkProcessIsolation(this)) {
            isolatedProcess = true
        } else if (!isMainProcess) {
            isolatedProcess = true
        }
        // Assigned before super.onCreate() runs; onTerminate reads the same flag later.
        this.isolatedProcess = isolatedProcess

        ConstantsNetworkConfiguration.rootUrl = "https://api.vrportal.example/v2"
        ConstantsNetworkConfiguration.shareUrl = "https://vrshare.example"

        val systemLocale = SystemLocaleHelper.getSystemLocale(Resources.getSystem())
        val userAgent = "android/" + packageName
        val versionName = "4.9.11c"
        // The client properties combine a user agent of "android/" plus the package name, the
        // version name, and the locale of the system resources rather than the app's own
        // configuration.
        NetworkingConstants.clientConfig = NetworkingConstants.NetworkClientPropertiesContainer(userAgent, versionName, systemLocale)
        FdLog.setAvailable(false)
        com.bravebex.infrastructure.FdLog.setAvailable(false)

        if (!isolatedProcess) {
            try {
                // Installs or updates the Google Play services security provider. Any failure is
                // only logged, so startup goes on with the existing provider.
                ProviderInstaller.installIfNeeded(applicationContext)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }

        super.onCreate()

        if (!isolatedProcess) {
            val injector = appInjector
            val actionTrackerEventCatcher = injector.getInstance<ActionTrackerEventCatcher>(ActionTrackerEventCatcher::class)
            actionTrackerEventCatcher.initialize()
            FirebaseApp.initializeApp(this)
            Paper.init(this)

            val configFetcher = injector
                .getInstance<IRemoteConfigFetcher>(IRemoteConfigFetcher::class)
            // Staging build types fetch the remote config without caching
            val delaySecs = if (listOf("stage", "stagedebug").contains("release")) 0L else 3600L
            // The callback runs after the fetch finishes and publishes the values as sticky
            // events, so subscribers that register later still receive them.
            configFetcher.fetch(delaySecs) {
                NetworkingConstants.promoEvryVideoId = configFetcher.getRemoteString("evry_promo_video_url")
                val eventBus = eventBus
                eventBus.postSticky(
                    YoukuStreamFetcherEvent(
                        when (configFetcher
                            .getRemoteString("youku_stream_fetcher_version")) {
                            "v2" -> 2
                            "v3" -> 3
                            else -> 1
                        }
                    )
                )
                eventBus.postSticky(Unit)
                // The remote long is narrowed with toInt(), so a value outside the Int range would
                // wrap around.
                eventBus.postSticky(
                    SearchByKeywordProviderPercentEvent(
                        configFetcher
                            .getRemoteLong("search_by_keyword_provider_percent").toInt()
                    )
                )
            }

            // Crashlytics is registered with its core explicitly enabled, which is what the
            // Crashlytics onEvent handlers below report through.
            Fabric.with(
                this, Crashlytics.Builder()
                    .core(
                        CrashlyticsCore.Builder()
                            .disabled(false)
                            .build()
                    )
                    .build()
            )

            val context = applicationContext
            val lastInstalledAppVersion =
                context.getProperty(KEY_LAST_INSTALLED_APP_VERSION, -1)
            // The stored default is -1, so a first run gets -1, which differs from 4090110 and
            // clears the cache. Later runs of the same build skip this.
            if (lastInstalledAppVersion != 4090110) {
                updateLastInstalledAppVersion(4090110)
            }

            if (!TextUtils.isEmpty("https://static.vrshare.example/android-assets/chromium/chromium.1.0.2.zip")) {
                // AndroidNetworking is initialized before the Chromium library URL is set,
                // presumably so the manager can download from it.
                AndroidNetworking.initialize(applicationContext)
                AndroidNetworking.enableLogging()
                chromiumManager.chromiumLibraryUrl = assetsRoot() + "/android-assets/chromium/chromium.1.0.2.zip"
            }
            if (!TextUtils.isEmpty("https://static.vrshare.example/android-assets/vlc/vlc.1.0.2.zip")) {
                // The URL has to be set before init so that LibrariesManager starts with the right
                // source.
                LibrariesManager.instance.libraryUrl = assetsRoot() + "/android-assets/vlc/vlc.1.0.2.zip"
                LibrariesManager.instance.init(this)
            }
        }
        // Runs in every process, including isolated ones, unlike the setup above.
        chromiumManager.init(this)
    }

    /**
     * Logs the user out first, then empties the cache so no data from that user's session remains.
     */
    fun onEvent(event: LogoutRequestEvent) {
        val injector = appInjector
        val profileInteractor = injector.getInstance(ProfileInteractor::class)
        profileInteractor.logout()
        clearAppCache()
    }

    /**
     * Tears down the same parts onCreate set up, in the same split: main-process-only parts first,
     * then Chromium in every process. Android only calls onTerminate on emulated environments.
     */
    override fun onTerminate() {
        if (!isolatedProcess) {
            val actionTrackerEventCatcher = appInjector.getInstance<ActionTrackerEventCatcher>(ActionTrackerEventCatcher::class)
            actionTrackerEventCatcher.dispose()
            LibrariesManager.instance.dismiss()
        }
        chromiumManager.dismiss()
        super.onTerminate()
    }

    /**
     * The new version is saved before the cache is cleared, so a crash during clearing does not
     * repeat the clearing on the next start.
     */
    private fun updateLastInstalledAppVersion(appVersion: Int) {
        val context = applicationContext
        context.setProperty(KEY_LAST_INSTALLED_APP_VERSION, appVersion)
        clearAppCache()
    }

    private fun clearAppCache() {
        val injector = appInjector
        val cache = injector.getInstance<ICache>(ICache::class)
        cache.clearCache()
    }

    fun onEvent(event: UserAuthenticatedRequestEvent) {
        // Only tokens from the "bravebex" provider are stored. Other providers are ignored.
        if (event.data.provider == "bravebex") {
            val injector = appInjector
            val accessTokenHolder = injector.getInstance<AccessTokenHolder>(AccessTokenHolder::class)
            // Overwrites any token that was stored before.
            accessTokenHolder.braveBexAccessToken = event.data.providerToken
        }
    }

    fun onEvent(errorIsLoggedEvent: StaticLogger.ErrorIsLoggedEvent) {
        // Forwards each error text from StaticLogger to Crashlytics as a log line tagged "Error".
        Crashlytics.log(100, "Error", errorIsLoggedEvent.value)
    }

    fun onEvent(event: CrashlyticsEvent) {
        try {
            // Any failure while reporting is caught and logged locally, so event delivery does not
            // fail.
            Crashlytics.logException(event.exception)
        } catch (ex: Exception) {
            FdLog.e(TAG, ex)
        }
    }

    // A set "bravebex.assets.root" system property (a local server) takes the place of the library CDN.
    private fun assetsRoot(): String = System.getProperty("bravebex.assets.root") ?: "https://static.vrshare.example"

    companion object {
        /**
         * The preference key that holds the last installed version code, which is compared on
         * every main-process start.
         */
        const val KEY_LAST_INSTALLED_APP_VERSION = "last_installed_app_version"
    }
}
