package com.bravebex.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

/**
 * Supplies the TelephonyManager by calling the module's provideTelephonyManager, which casts the
 * Context's telephony service lookup. A null result throws NullPointerException.
 */
class ApplicationInfrastructureModuleTelephonyManagerProvider(private val module: ApplicationInfrastructureModule, injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any = module.provideTelephonyManager() ?: throw NullPointerException("Provider method returned null")
}
