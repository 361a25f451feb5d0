/*
 * Adds the Firebase repository binding to a given Toothpick module as a side effect of
 * construction, building its FirebaseAuthProvider from the auth API and shared auth data the
 * caller passes in.
 */
package com.bravebex.di

import android.content.Context
import com.bravebex.authorization.common.source.local.ISharedAuthData
import com.bravebex.authorization.common.source.remote.BravebexAuthApi
import com.bravebex.authorization.firebase.coroutines.provider.FirebaseAuthProvider
import com.bravebex.data.repository.FirebaseRepository
import com.bravebex.data.repository.IFirebaseRepository
import toothpick.config.Module

class MobileServiceBind internal constructor(
    module: Module,
    context: Context,
    bravebexAuthApi: BravebexAuthApi,
    sharedAuthData: ISharedAuthData
) {

    init {
        // The provider is not bound itself; other code can reach it only through the
        // FirebaseRepository bound below.
        val firebaseAuthProvider = FirebaseAuthProvider(bravebexAuthApi, sharedAuthData)
        module.bind(IFirebaseRepository::class.java).toInstance(FirebaseRepository(firebaseAuthProvider))
    }
}
