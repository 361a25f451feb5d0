package com.bravebex.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

/**
 * Supplies SharedPreferences by calling the module's getSharedPreferences, which reads the private
 * preferences from the Context. A null result throws NullPointerException.
 */
class ApplicationInfrastructureModuleSharedPreferencesProvider(private val module: ApplicationInfrastructureModule, injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any = module.getSharedPreferences() ?: throw NullPointerException("Provider method returned null")
}
