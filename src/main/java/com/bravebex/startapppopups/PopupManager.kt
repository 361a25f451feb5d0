/*
 * Decides on each app start which single popup, if any, to show. onAppStarted counts the start in
 * the ICommonRepository from the application Toothpick scope. It then either shows the rate dialog
 * and returns, or goes on to the one-time install-browser prompt, so the two never appear on the
 * same start. Rating state is kept in the repository; the prompt's shown flag lives in the
 * "startapppopups" preferences.
 */
package com.bravebex.startapppopups

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.bravebex.data.repository.ICommonRepository
import com.bravebex.di.ApplicationScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import toothpick.Toothpick

/**
 * The popups shown when the app starts. Each start is counted; after more than
 * startsBeforeRate starts the rate-us dialog appears until a rating is given. Four stars or
 * more open the app's store page, fewer ask for a report (when enabled) that is sent to the
 * server. Otherwise the install-browser prompt is shown once, and its install button runs
 * onInstallBrowser.
 */
class PopupManager {
    fun onAppStarted(
        activity: Activity,
        appPackage: String,
        rateUsEnabled: Boolean,
        rateReportEnabled: Boolean,
        installBrowserEnabled: Boolean,
        startsBeforeRate: Int,
        onInstallBrowser: () -> Unit,
    ) {
        val repository = Toothpick.openScopes(ApplicationScope::class.java).getInstance(ICommonRepository::class.java)
        // Example: with startsBeforeRate 3, the dialog first appears on the start for which
        // increaseExecution returns 4.
        val starts = repository.increaseExecution()
        if (rateUsEnabled && !repository.isRateDone() && starts > startsBeforeRate) {
            RateUsDialogBuilder.show(activity) { rating ->
                if (rating == 0) {
                    // Only show-later is recorded; isRateDone stays false, so the dialog can
                    // return on a later start.
                    repository.setRateAppShowLater()
                    return@show
                }
                repository.setRateAppAsDone()
                // Any non-zero rating marks rating as done first. Four or more opens the store,
                // while lower ratings ask for a report only when rateReportEnabled is true.
                if (rating >= 4) {
                    openStorePage(activity, appPackage)
                } else if (rateReportEnabled) {
                    RateReportDialogBuilder.show(activity) { message ->
                        GlobalScope.launch(Dispatchers.IO) { runCatching { repository.sendReport(message) } }
                    }
                }
            }
            // Returning here keeps the install prompt off any start on which the rate dialog was
            // shown.
            return
        }
        val prefs = activity.getSharedPreferences("startapppopups", Activity.MODE_PRIVATE)
        if (installBrowserEnabled && !prefs.getBoolean(KEY_INSTALL_BROWSER_SHOWN, false)) {
            // The flag is written before the dialog is shown, so the prompt appears at most once
            // even if it is dismissed or the app stops.
            prefs.edit().putBoolean(KEY_INSTALL_BROWSER_SHOWN, true).apply()
            InstallBrowserDialogBuilder.show(activity, onInstallBrowser)
        }
    }

    private fun openStorePage(activity: Activity, appPackage: String) {
        try {
            // The market: scheme opens a store app; without one, the web store URL is tried, and
            // if nothing handles that either, its exception propagates.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackage")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackage")))
        }
    }

    private companion object {
        const val KEY_INSTALL_BROWSER_SHOWN = "install_browser_shown"
    }
}
