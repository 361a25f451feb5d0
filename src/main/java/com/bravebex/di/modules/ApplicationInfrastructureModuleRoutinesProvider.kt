package com.bravebex.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

/**
 * Supplies the UI routines by calling the module's getRoutines on each request. A null result
 * throws NullPointerException instead of being returned.
 */
class ApplicationInfrastructureModuleRoutinesProvider(private val module: ApplicationInfrastructureModule, injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any = module.getRoutines() ?: throw NullPointerException("Provider method returned null")
}
