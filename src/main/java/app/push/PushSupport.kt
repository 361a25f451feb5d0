package app.push

import android.app.NotificationManager
import android.content.Context
import android.os.Build

import compat.NotificationDelegates

/**
 * Constants and helper functions for push handling.
 */
object PushSupport {
    val RECEIVE_ACTIONS: Set<String> = setOf(
        "com.google.android.c2dm.intent.RECEIVE",
        "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT"
    )

    val RESERVED_KEYS: Set<String> = setOf("from", "collapse_key", "message_type")

    /**
     * Holds six keys, e.g. "gcm.n.link" and "gcm.notification.link".
     */
    val RESERVED_PREFIXED_KEYS: Set<String> = listOf("click_action", "link", "link_android")
        .flatMap { suffix -> listOf("gcm.n.$suffix", "gcm.notification.$suffix") }
        .toSet()

    /**
     * Drops FCM's stored auto-init flag when no sender override is saved and,
     * on Android 10 and later, resets the notification delegate when it is
     * held by Google Play services.
     */
    fun resetStaleState(context: Context) {
        val senderEnv =
            context.getSharedPreferences("daldenix_push", Context.MODE_PRIVATE)
        // The flag is cleared only when no sender override is saved.
        if (senderEnv.getString("sender", null) == null) {
            context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE).edit().remove(
                "auto_init"
            ).apply()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                val manager =
                    context.getSystemService(NotificationManager::class.java)
                // A null manager skips the reset.
                if (manager?.notificationDelegate == "com.google.android.gms") {
                    NotificationDelegates.reset(manager)
                }
            } catch (_: Throwable) {
            }
        }
    }

    // Saves the sender override; a null or blank value removes it.
    fun saveSender(context: Context, sender: String?) {
        val prefs = context.getSharedPreferences("daldenix_push", Context.MODE_PRIVATE).edit()
        if (sender.isNullOrBlank()) prefs.remove(
            "sender"
        ) else prefs.putString("sender", sender)
        // `commit` is synchronous, so a read right after this call sees the change.
        prefs.commit()
    }
}
