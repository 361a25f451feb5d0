package com.bravebex.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

/**
 * Supplies the event bus wrapper by calling the module's getEventBus on each request. A null
 * result throws NullPointerException instead of being returned.
 */
class ApplicationInfrastructureModuleEventBusProvider(private val module: ApplicationInfrastructureModule, injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any = module.getEventBus() ?: throw NullPointerException("Provider method returned null")
}
