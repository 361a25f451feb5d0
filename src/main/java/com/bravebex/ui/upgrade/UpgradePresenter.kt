/*
 * Uses the context's own package name, so the installed app's page opens. The market: scheme is
 * tried first, and the web store URL is used when no activity handles it. If neither resolves, the
 * second startActivity's exception reaches the caller.
 */
package com.bravebex.ui.upgrade

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.bravebex.base.BasePresenter

/**
 * Opens this app's store page so that the outdated version can be updated; the web store when
 * no store app is installed.
 */
class UpgradePresenter : BasePresenter<UpgradeContract.IView>(), UpgradeContract.IPresenter {

    override fun onUpgradeClicked(context: Context) {
        val id = context.packageName
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
        }
    }
}
