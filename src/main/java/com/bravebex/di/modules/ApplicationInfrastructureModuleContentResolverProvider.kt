package com.bravebex.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

/**
 * Supplies the ContentResolver by calling the module's getContentResolver on each request. A null
 * result throws NullPointerException instead of being returned.
 */
class ApplicationInfrastructureModuleContentResolverProvider(private val module: ApplicationInfrastructureModule, injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any = module.getContentResolver() ?: throw NullPointerException("Provider method returned null")
}
