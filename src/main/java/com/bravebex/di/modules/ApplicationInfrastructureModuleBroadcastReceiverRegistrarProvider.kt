package com.bravebex.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

/**
 * Supplies the broadcast receiver registrar by calling the module's getBroadcastReceiverRegistrar
 * whenever one is requested. A null result throws NullPointerException instead of being returned.
 */
class ApplicationInfrastructureModuleBroadcastReceiverRegistrarProvider(private val module: ApplicationInfrastructureModule, injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any {
        return module.getBroadcastReceiverRegistrar() ?: throw NullPointerException("Provider method returned null")
    }
}
