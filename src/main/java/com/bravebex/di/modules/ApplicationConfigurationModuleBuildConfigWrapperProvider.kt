/*
 * Supplies the build config wrapper by calling the module's getBuildConfigWrapper on each request.
 * A null result becomes a NullPointerException instead of a value.
 */
package com.bravebex.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class ApplicationConfigurationModuleBuildConfigWrapperProvider(private val module: ApplicationConfigurationModule, injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any = module.getBuildConfigWrapper() ?: throw NullPointerException("Provider method returned null")
}
