/*
 * Supplies the storage binding, so callers depend only on ICache while PaperCache does the work.
 */
package com.bravebex.di.modules

import android.content.Context
import com.bravebex.storage.ICache
import com.bravebex.storage.PaperCache
import io.michaelrocks.lightsaber.Module
import io.michaelrocks.lightsaber.Provides
import javax.inject.Singleton

@Module
@Singleton
class StorageModule(private val context: Context) {

    /**
     * One cache for the app, kept in its cache directory.
     */
    @Provides
    @Singleton
    fun getCache(): ICache = PaperCache(context.cacheDir.absolutePath)
}
