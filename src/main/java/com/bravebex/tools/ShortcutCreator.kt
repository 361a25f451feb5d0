/*
 * Adds a home-screen shortcut that launches the given intent. It uses a ShortcutManager pin
 * request on Android O and later and the launcher install broadcast on older versions. The title
 * and icon arrive as resource ids and are resolved through the stored context.
 */
package com.bravebex.tools

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.support.annotation.DrawableRes
import android.support.annotation.RequiresApi
import android.support.annotation.StringRes

class ShortcutCreator(private val context: Context) {

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createPinnedShortcut(
            intent: Intent,
            shortcutId: String,
            @StringRes title: Int,
            @DrawableRes icon: Int
    ) {
        val shortcutManager: ShortcutManager = context.getSystemService(ShortcutManager::class.java)
        val label = context.getString(title)

        // Returns silently when the default launcher cannot pin shortcuts, so the caller gets no
        // sign that nothing was added.
        if (!shortcutManager.isRequestPinShortcutSupported) {
            return
        }

        val pinShortcutInfo = ShortcutInfo.Builder(context, shortcutId)
                .setShortLabel(label)
                .setLongLabel(label)
                .setIcon(Icon.createWithResource(context, icon))
                .setIntent(intent)
                .build()

        // The system sends this result intent through the PendingIntent below once the shortcut is
        // pinned.
        val pinnedShortcutCallbackIntent =
                shortcutManager.createShortcutResultIntent(pinShortcutInfo)

        val successCallback = PendingIntent.getBroadcast(context, /* request code */ 0,
                pinnedShortcutCallbackIntent, /* flags */ 0)

        shortcutManager.requestPinShortcut(pinShortcutInfo,
                successCallback.intentSender)
    }

    private fun createLegacyShortcut(
            intent: Intent,
            @StringRes title: Int,
            @DrawableRes icon: Int
    ) {
        val shortcutIntent = Intent()
        // The launcher reads the target intent, name and icon from these extras; the shortcut id
        // plays no part on this path.
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(title))
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, icon))
        shortcutIntent.action = "com.android.launcher.action.INSTALL_SHORTCUT"
        context.applicationContext.sendBroadcast(shortcutIntent)
    }

    fun createShortcut(
            intent: Intent,
            shortcutId: String,
            @StringRes titleId: Int,
            @DrawableRes iconId: Int
    ) {
        // This version check also satisfies the RequiresApi annotation on createPinnedShortcut.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createPinnedShortcut(intent, shortcutId, titleId, iconId)
        } else {
            createLegacyShortcut(intent, titleId, iconId)
        }
    }
}
