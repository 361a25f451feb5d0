/*
 * Supplies configuration bindings as interface types, such as IAppTransitions and
 * IAuthConfiguration, each marked @Singleton so that one instance is shared within the component.
 * Most implementations are built directly or from the module's Context. The auth configuration
 * instead depends on the remote config fetcher that getConfigurationFetcher binds, so the injector
 * must resolve that fetcher first.
 */
package com.bravebex.di.modules

import android.content.Context
import com.bravebex.configs.AuthConfiguration
import com.bravebex.configs.BuildConfigWrapper
import com.bravebex.configs.DeckTitleResolver
import com.bravebex.infrastructure.IAppTransitions
import com.bravebex.infrastructure.IAuthTransitions
import com.bravebex.infrastructure.IBuildConfigWrapper
import com.bravebex.infrastructure.IRemoteConfigFetcher
import com.bravebex.networking.services.subhandlers.IDefaultDecksTitleResolver
import com.bravebex.social.IAuthConfiguration
import com.bravebex.utils.AppTransitions
import com.bravebex.utils.AuthTransitions
import com.bravebex.utils.FirebaseConfigurationFetcher
import io.michaelrocks.lightsaber.Module
import io.michaelrocks.lightsaber.Provides
import javax.inject.Singleton

@Module
@Singleton
class ApplicationConfigurationModule(private val context: Context) {

    @Provides
    @Singleton
    fun getTransitions(): IAppTransitions = AppTransitions()

    @Provides
    @Singleton
    fun getAuthTransitions(): IAuthTransitions = AuthTransitions()

    /**
     * The injector supplies remoteConfigFetcher before this method runs, using the
     * IRemoteConfigFetcher binding that getConfigurationFetcher provides in this module.
     */
    @Provides
    @Singleton
    fun getAuthConfiguration(remoteConfigFetcher: IRemoteConfigFetcher): IAuthConfiguration {
        return AuthConfiguration(remoteConfigFetcher)
    }

    @Provides
    @Singleton
    fun getBuildConfigWrapper(): IBuildConfigWrapper = BuildConfigWrapper(context)

    @Provides
    @Singleton
    fun getConfigurationFetcher(): IRemoteConfigFetcher = FirebaseConfigurationFetcher()

    /**
     * Because it is internal, only code in the same Kotlin module can call this directly.
     * Everywhere else gets it through injection.
     */
    @Provides
    @Singleton
    internal fun provideDecksTitleResolver(): IDefaultDecksTitleResolver = DeckTitleResolver(context)
}
