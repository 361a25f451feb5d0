package com.bravebex.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

/**
 * Supplies the logger by calling the module's getLogger on each request. A null result throws
 * NullPointerException instead of ever being returned.
 */
class ApplicationInfrastructureModuleLoggerProvider(private val module: ApplicationInfrastructureModule, injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any = module.getLogger() ?: throw NullPointerException("Provider method returned null")
}
