/*
 * Binds IWebSearchEngine to GoogleWebSearchEngine, made once per graph. It needs no Context, so
 * the module takes no constructor arguments.
 */
package com.bravebex.di.modules

import com.bravebex.infrastructure.GoogleWebSearchEngine
import com.bravebex.infrastructure.IWebSearchEngine
import io.michaelrocks.lightsaber.Module
import io.michaelrocks.lightsaber.Provides
import javax.inject.Singleton

@Module
@Singleton
class WebSearchModule {

    @Provides
    @Singleton
    fun getWebSearchEngine(): IWebSearchEngine = GoogleWebSearchEngine()
}
