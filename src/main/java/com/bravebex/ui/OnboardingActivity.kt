/*
 * Runs the first screen of the app: before super.onCreate it sets up the remote video intent
 * filter, then it starts Crashlytics and Firebase Analytics, records itself as the current
 * activity and shows the first unfinished onboarding step. At the same time it runs a health check
 * on the IO dispatcher. If the check reports an outdated app version, the upgrade screen is added
 * on the main thread; any other error is only logged.
 */
package com.bravebex.ui

import android.os.Bundle
import com.crashlytics.android.Crashlytics
import com.bravebex.android_core.Logger
import com.bravebex.application.ApplicationConfiguration
import com.bravebex.authorization.common.AuthException
import com.bravebex.base.BaseActivity
import com.bravebex.data.remote.IBravebexProvider
import com.bravebex.data.repository.ICommonRepository
import com.bravebex.intents.IntentFilterHelper
import com.bravebex.main.R
import com.bravebex.ui.headset.HeadsetFragment
import com.bravebex.ui.permission.PermissionFragment
import com.bravebex.ui.rotate.RotateFragment
import com.bravebex.ui.upgrade.UpgradeFragment
import com.bravebex.ui.welcome.WelcomeFragment
import com.google.firebase.analytics.FirebaseAnalytics
import io.fabric.sdk.android.Fabric
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OnboardingActivity : BaseActivity(R.id.main_container) {

    @Inject
    lateinit var commonRepository: ICommonRepository
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    @Inject
    lateinit var bravebexApiProvider: IBravebexProvider
    private var isDaydream: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        IntentFilterHelper.initializeRemoteVideoFilter(intent);
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        Fabric.with(this, Crashlytics())

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Published in application-wide configuration so other code can reach the activity that is
        // currently running.
        ApplicationConfiguration.activityCurrent = this
        startFragment()

        // An outdated app version is reported by the health check as an exception
        coroutineScope.launch(Dispatchers.IO) {
            try {
                bravebexApiProvider.checkHealth()
            } catch (e: Exception) {
                // Only the outdated-version case changes the UI, and it switches to Main because
                // fragment transactions must run on the UI thread.
                when (e) {
                    is AuthException.AppVersionOutdated -> withContext(Dispatchers.Main) { addFragment(UpgradeFragment()) }
                    else -> Logger.d(e)
                }
            }
        }

    }

    private fun startFragment() {
        // Branches are checked in order and the first incomplete step wins: with welcome done but
        // the permission step incomplete, PermissionFragment opens even if the user is also
        // unauthorized.
        when {
            !commonRepository.isWelcomeComplete() -> replaceFragment(WelcomeFragment())
            !commonRepository.isPermissionComplete() -> replaceFragment(PermissionFragment())
            !commonRepository.isUserAuthorized() -> {
                if (isDaydream) replaceFragment(HeadsetFragment())
                else replaceFragment(RotateFragment())
            }
            isDaydream -> replaceFragment(HeadsetFragment())
            else -> replaceFragment(RotateFragment())
        }
    }
}
