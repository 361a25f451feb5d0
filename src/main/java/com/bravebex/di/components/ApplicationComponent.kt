/*
 * The root dependency injection component keeps the Android Context it is created with and exposes
 * five modules. Four of them receive that same Context, so their context-based bindings all use
 * one shared instance. Each provider method builds a new module object when it is called.
 */
package com.bravebex.di.components

import android.content.Context
import com.bravebex.di.modules.ApplicationConfigurationModule
import com.bravebex.di.modules.ApplicationInfrastructureModule
import com.bravebex.di.modules.NetworkModule
import com.bravebex.di.modules.StorageModule
import com.bravebex.di.modules.WebSearchModule
import io.michaelrocks.lightsaber.Component
import io.michaelrocks.lightsaber.Provides
import javax.inject.Singleton

@Component
@Singleton
class ApplicationComponent(private val context: Context) {

    @Provides
    fun getAppConfigurationModule() = ApplicationConfigurationModule(context)

    @Provides
    fun getAppInfrastructureModule() = ApplicationInfrastructureModule(context)

    @Provides
    fun getNetworkModule() = NetworkModule(context)

    @Provides
    fun getStoragekModule() = StorageModule(context)

    @Provides
    fun getWebSearchModule() = WebSearchModule()

}
