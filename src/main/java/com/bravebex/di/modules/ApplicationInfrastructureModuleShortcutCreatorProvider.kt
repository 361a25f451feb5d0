package com.bravebex.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

/**
 * Supplies the shortcut creator by calling the module's getShortcutCreator on each request. A null
 * result throws NullPointerException instead of being returned.
 */
class ApplicationInfrastructureModuleShortcutCreatorProvider(private val module: ApplicationInfrastructureModule, injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any = module.getShortcutCreator() ?: throw NullPointerException("Provider method returned null")
}
