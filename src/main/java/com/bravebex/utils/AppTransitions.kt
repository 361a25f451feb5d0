/*
 * Moves between screens and apps for the IAppTransitions contract. openVr and openDaydream start
 * an in-app activity and finish the caller. The shell and player methods start ShellActivity with
 * a mode extra read from string resources and a new-task flag. The mobile, flat and category
 * methods all go to launchMobileApp. That helper starts the package's launch intent; if anything
 * throws, it logs the error and falls back to openMarketPage, which tries the market: link first
 * and the web store link if no activity can handle it.
 */
package com.bravebex.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.bravebex.activities.DayDreamMainActivity
import com.bravebex.activities.MainActivity
import com.bravebex.activities.ShellActivity
import com.bravebex.auth.R
import com.bravebex.basevr.utils.FdLog
import com.bravebex.infrastructure.IAppTransitions
import com.bravebex.main.BaseActivity
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.permissions.SettingsActivity

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

class AppTransitions: IAppTransitions {
    private fun launchMobileApp(context: Context) {
        try {
            // Any exception from getting or starting the launch intent is caught below, so a
            // failed launch ends on the store page.
            val intent = context.packageManager.getLaunchIntentForPackage("com.bravebex.mobile")
            context.startActivity(intent)
        } catch (e: Exception) {
            FdLog.e("DetailsScene", e)
            openMarketPage(context, "com.bravebex.mobile")
        }

    }

    override fun openVr(activity: Activity) {
        activity.startActivity<MainActivity>()
        // Finishing the caller removes it from the back stack, so pressing Back in MainActivity
        // does not return here.
        activity.finish()
    }

    override fun openMobileShell(activity: Activity) {
        launchMobileApp(activity)
    }

    override fun openVrShell(activity: Activity) {
        val intent = activity.intentFor<com.bravebex.activities.ShellActivity>(
                activity.getString(R.string.key_intent_bravebex_mode) to
                        activity.getString(R.string.intent_bravebex_mode_vr_from_mobile))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    override fun openVrShellLoginOnly(activity: Activity) {
        val intent = activity.intentFor<ShellActivity>(activity.getString(R.string.key_intent_bravebex_mode) to
                activity.getString(R.string.intent_bravebex_mode_vr_login))
        // CLEAR_TASK together with NEW_TASK clears the existing task before ShellActivity starts,
        // so the login shell becomes the task's only activity; openVrShell sets only NEW_TASK and
        // keeps the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    override fun openMobileShellLoginOnly(activity: Activity) {
        launchMobileApp(activity)
    }

    override fun openDaydream(activity: Activity) {
        activity.startActivity<DayDreamMainActivity>()
        activity.finish()
    }

    override fun openFlat(activity: Activity) {
        launchMobileApp(activity)
    }

    override fun openSettings(activity: Activity, openPermissions: Boolean) {
        activity.startActivity(activity.intentFor<SettingsActivity>())
    }

    override fun openVrPlayer(activity: Activity, item: ResourceModel, mode: Int) {
        // Carries the same mode extra as openVrShell plus resource_mode and resource_item, so the
        // receiving activity reads those keys. Anko only accepts an item type that an Intent extra
        // can carry, such as Parcelable or Serializable.
        val intent = activity.intentFor<ShellActivity>(
                activity.getString(R.string.key_intent_bravebex_mode) to
                        activity.getString(R.string.intent_bravebex_mode_vr_from_mobile),
                "resource_mode" to mode,
                "resource_item" to item)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    override fun openCategoryInterests(activity: BaseActivity, categoriesSelectedByDefault: Set<String>) {
        launchMobileApp(activity)
    }

    /**
     * Only an ActivityNotFoundException from the market: intent leads to the https fallback. An
     * error from the fallback itself propagates; from launchMobileApp it is thrown inside that
     * method's catch block and is not caught again.
     */
    private fun openMarketPage(context: Context, packageName: String) {
        try {
            val appStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(appStoreIntent)
        } catch (anfe: ActivityNotFoundException) {
            // If Google Play Store is not available
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
