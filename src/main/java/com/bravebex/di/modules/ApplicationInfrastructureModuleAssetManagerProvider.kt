package com.bravebex.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

/**
 * Supplies the AssetManager by calling the module's getAssetManager on each request. A null result
 * throws NullPointerException instead of being returned.
 */
class ApplicationInfrastructureModuleAssetManagerProvider(private val module: ApplicationInfrastructureModule, injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any = module.getAssetManager() ?: throw NullPointerException("Provider method returned null")
}
