package com.bravebex.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

/**
 * Supplies the action tracker by calling the module's getActionTracker on each request. A null
 * result throws NullPointerException instead of being returned.
 */
class ApplicationInfrastructureModuleActionTrackerProvider(private val module: ApplicationInfrastructureModule, injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any = module.getActionTracker() ?: throw NullPointerException("Provider method returned null")
}
