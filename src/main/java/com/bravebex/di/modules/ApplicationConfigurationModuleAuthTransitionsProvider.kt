/*
 * Supplies the auth transitions by calling the wrapped module's getAuthTransitions on each
 * request. A null result throws NullPointerException and is never returned.
 */
package com.bravebex.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class ApplicationConfigurationModuleAuthTransitionsProvider(private val module: ApplicationConfigurationModule, injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any = module.getAuthTransitions() ?: throw NullPointerException("Provider method returned null")
}
