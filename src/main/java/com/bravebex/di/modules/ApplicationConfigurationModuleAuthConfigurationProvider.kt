/*
 * Builds the auth configuration when asked. It takes the instance stored under KeyRegistry.key2
 * from the injector, casts it to IRemoteConfigFetcher and passes it to getAuthConfiguration. If
 * the instance is the wrong type, the cast throws ClassCastException.
 */
package com.bravebex.di.modules

import com.bravebex.infrastructure.IRemoteConfigFetcher
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class ApplicationConfigurationModuleAuthConfigurationProvider(private val module: ApplicationConfigurationModule, injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any = module.getAuthConfiguration(injector.getInstance(KeyRegistry.key2) as IRemoteConfigFetcher) ?: throw NullPointerException("Provider method returned null")
}
