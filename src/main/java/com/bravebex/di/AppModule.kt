/*
 * Builds a Toothpick module that wires the authentication and data layer while the module is being
 * constructed. One ISharedAuthData and one interceptor back the auth API, both auth providers and
 * BravebexApi, so all of them read and write the same stored auth state. Providers are bound as
 * ready-made instances, while shared data and repositories are bound by class as singletons and
 * left for the injector to construct. Firebase bindings are added last through MobileServiceBind,
 * which receives this module together with the same auth API and shared auth data.
 */
package com.bravebex.di

import android.app.Application
import android.content.Context
import com.bravebex.authorization.common.provider.BravebexAuthProvider
import com.bravebex.authorization.common.provider.IBravebexAuthProvider
import com.bravebex.authorization.common.source.local.ISharedAuthData
import com.bravebex.authorization.common.source.local.SharedAuthData
import com.bravebex.authorization.common.source.remote.ErrorAuthInterceptor
import com.bravebex.authorization.common.source.remote.BravebexAuthApi
import com.bravebex.authorization.common.source.remote.BravebexAuthInterceptor
import com.bravebex.authorization.facebook.coroutines.provider.FacebookAuthProvider
import com.bravebex.authorization.facebook.coroutines.provider.IFacebookAuthProvider
import com.bravebex.data.local.ISharedData
import com.bravebex.data.local.SharedData
import com.bravebex.data.remote.BravebexProvider
import com.bravebex.data.remote.IBravebexProvider
import com.bravebex.data.remote.api.BravebexApi
import com.bravebex.data.repository.CommonRepository
import com.bravebex.data.repository.FacebookRepository
import com.bravebex.data.repository.ICommonRepository
import com.bravebex.data.repository.IFacebookRepository
import okhttp3.Interceptor
import toothpick.config.Module

@Suppress("RedundantSamConstructor")
class AppModule(
    val application: Application
) : Module() {

    init {
        val context = application.applicationContext
        bind(Application::class.java).toInstance(application)
        bind(Context::class.java).toInstance(context)
        // Bound by class rather than by instance, so the injector creates SharedData itself and
        // keeps one instance per scope.
        bind(ISharedData::class.java).to(SharedData::class.java).singleton()

        // Created once here and handed to the interceptor, both auth providers and
        // MobileServiceBind, so none of them holds a separate copy.
        val sharedAuthData = SharedAuthData(context) as ISharedAuthData
        // The same interceptor instance is reused by the auth API and by BravebexApi below.
        val interceptor: Interceptor = BravebexAuthInterceptor(sharedAuthData, "6.6.0.1.1", "android/in.bravebex.shell")
        val bravebexAuthApi = BravebexAuthApi(interceptor)
        val bravebexAuthProvider = BravebexAuthProvider(bravebexAuthApi, sharedAuthData)

        bind(IBravebexAuthProvider::class.java).toInstance(bravebexAuthProvider)
        bind(IFacebookAuthProvider::class.java).toInstance(FacebookAuthProvider(bravebexAuthApi, sharedAuthData))

        // On top of the shared interceptor, BravebexApi also gets an ErrorAuthInterceptor.
        val bravebexProvider = BravebexProvider(BravebexApi(interceptor, ErrorAuthInterceptor()))

        bind(IBravebexProvider::class.java).toInstance(bravebexProvider)

        // Bound by class, so the injector builds each repository on first request and keeps it as
        // a singleton.
        bind(ICommonRepository::class.java).to(CommonRepository::class.java).singleton()
        bind(IFacebookRepository::class.java).to(FacebookRepository::class.java).singleton()


        // Constructing MobileServiceBind adds its bindings to this module as a side effect; the
        // object itself is not kept.
        MobileServiceBind(this, context, bravebexAuthApi, sharedAuthData)
    }
}
