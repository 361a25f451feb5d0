/*
 * Supplies the remote config fetcher by calling the module's getConfigurationFetcher on each
 * request. A null result becomes a NullPointerException and is not returned.
 */
package com.bravebex.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class ApplicationConfigurationModuleConfigurationFetcherProvider(private val module: ApplicationConfigurationModule, injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any = module.getConfigurationFetcher() ?: throw NullPointerException("Provider method returned null")
}
