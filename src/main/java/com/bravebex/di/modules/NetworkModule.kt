/*
 * Gives the injector one ConnectivityManager per graph, read from the system service of the
 * Context the module was built with.
 */
package com.bravebex.di.modules

import android.content.Context
import android.net.ConnectivityManager
import io.michaelrocks.lightsaber.Module
import io.michaelrocks.lightsaber.Provides
import javax.inject.Singleton

@Module
@Singleton
class NetworkModule(private val context: Context) {

    @Provides
    @Singleton
    fun getConnectivityManager(): ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
}
