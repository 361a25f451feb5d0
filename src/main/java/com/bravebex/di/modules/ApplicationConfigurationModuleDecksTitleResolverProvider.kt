/*
 * Supplies the decks title resolver through the module's internal provideDecksTitleResolver
 * method. A null result is turned into a NullPointerException rather than being returned.
 */
package com.bravebex.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class ApplicationConfigurationModuleDecksTitleResolverProvider(private val module: ApplicationConfigurationModule, injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any = module.provideDecksTitleResolver() ?: throw NullPointerException("Provider method returned null")
}
