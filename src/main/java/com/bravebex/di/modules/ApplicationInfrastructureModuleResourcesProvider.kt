package com.bravebex.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

/**
 * Supplies the Resources by calling the module's getResources on each request. A null result
 * throws NullPointerException instead of being returned.
 */
class ApplicationInfrastructureModuleResourcesProvider(private val module: ApplicationInfrastructureModule, injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any = module.getResources() ?: throw NullPointerException("Provider method returned null")
}
