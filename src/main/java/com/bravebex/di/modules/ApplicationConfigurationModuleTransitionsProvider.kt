/*
 * Supplies the app transitions by calling the wrapped module's getTransitions on each request. A
 * null result throws NullPointerException and is never handed out.
 */
package com.bravebex.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class ApplicationConfigurationModuleTransitionsProvider(private val module: ApplicationConfigurationModule, injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any = module.getTransitions() ?: throw NullPointerException("Provider method returned null")
}
