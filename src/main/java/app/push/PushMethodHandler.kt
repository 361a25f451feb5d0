/*
 * Answers Flutter method channel calls for MainActivity, with the constructor's kind choosing
 * which set of calls is served. Each branch reads its arguments from the MethodCall, asks an
 * Android service, package data or shared preferences, and replies through the Result. The
 * branches share state with PushSupport: the "sender" key in the daldenix_push preferences and the
 * "auto_init" key in the com.google.firebase.messaging preferences. The arm branch writes pipArmed
 * and pipAspectRatio on the activity before asking it to build picture-in-picture params from
 * them.
 */
package app.push

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.util.Rational
import android.view.accessibility.AccessibilityManager

import com.google.firebase.messaging.FirebaseMessaging

import dispatch.ReferrerCallback

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import kotlin.jvm.internal.p_2

import me.daldenix.app.MainActivity

import n5.n_2

import tasks.DelayedTask

import x6.g_2

// Method channel handler: kind 0 serves the app calls, any other kind the
// picture-in-picture "arm" call.
class PushMethodHandler(
    val activity: MainActivity,
    val kind: Int,
) : MethodChannel.MethodCallHandler {

    /**
     * Dispatch goes by kind first and then by method name. Unknown names in either set reply
     * notImplemented, which the Dart side sees as a missing implementation rather than an error.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
        0 -> when (call.method) {

            // Install referrer lookup, with a task scheduled after 5 seconds.
            "installCampaign" -> {
                if (activity == null) {
                    w2.g_2.d("Please provide a valid Context.")
                } else {
                    val localReferrer = n_2(activity)
                    val cancel = p_2()
                    // The delayed task gets the same result, p_2 instance and n_2 instance as the
                    // callback and the failure path below, so all three work on one Result and one
                    // p_2 object.
                    Handler(Looper.getMainLooper()).postDelayed(
                        DelayedTask(result, cancel, localReferrer, 7),
                        5_000L,
                    )

                    try {
                        localReferrer.e(ReferrerCallback(localReferrer, result, cancel, 26))
                    } catch (_: Exception) {
                        // If starting the lookup throws, finishReferrer runs at once with
                        // REFERRER_UNREAD instead of waiting for the callback.
                        MainActivity.finishReferrer(result, cancel, localReferrer, "REFERRER_UNREAD")
                    }
                }
            }

            "testLab" -> {
                // A setting that is absent or unreadable gives null, so Dart receives either the
                // stored string or null.
                val labRun = try {
                    Settings.System.getString(activity.contentResolver, "firebase.test.lab")
                } catch (_: Exception) {
                    null
                }
                result.success(labRun)
            }

            "applicationId" -> result.success(activity.packageName)

            // Logs when the named Firebase app has FCM auto-init enabled.
            "namedAppPin" -> {
                try {
                    val namedAppId = call.argument<String>("name") ?: ""
                    val namedApp = g_2.g(namedAppId)
                    val makeItHot = namedApp.c(FirebaseMessaging::class.java)
                    if (makeItHot.f.b()) {
                        Log.w("DaldeNixPush", "Light ID's FCM read auto-init on")
                    }
                    result.success(null)
                } catch (e: Exception) {
                    // Any exception from the lookup, the component fetch or the flag check is
                    // reported as NAMED_APP_PIN, with only the exception's simple class name as
                    // its message.
                    result.error("NAMED_APP_PIN", e.javaClass.simpleName, null)
                }
            }

            // Reports whether FCM may have been started: a default Firebase
            // app, the stored auto-init flag or a saved sender. With `off`
            // (the default) the saved sender and the auto-init flag are
            // cleared as well.
            "pushProbe" -> {
                // A missing off argument counts as true, so a call with no arguments also scrubs.
                val scrub = call.argument<Boolean>("off") ?: true
                val defaultApp = g_2.e().any { it.a()
                    it.b == "[DEFAULT]"
                }
                val awakeCache =
                    activity.getSharedPreferences("com.google.firebase.messaging", 0)
                val autoInit = awakeCache.getBoolean("auto_init", false)
                if (scrub) {
                    // The sender is read before saveSender(null) removes it, so the reply shows
                    // the state before scrubbing. For example, with only a saved sender the call
                    // returns true and leaves no sender behind.
                    val senderFixed =
                        activity.getSharedPreferences("daldenix_push", 0)
                            .getString("sender", null) != null
                    PushSupport.saveSender(activity, null)
                    // commit writes synchronously, so the flag is already gone when the reply is
                    // sent.
                    awakeCache.edit().remove("auto_init").commit()
                    result.success(defaultApp || autoInit || senderFixed)
                } else {
                    result.success(
                        defaultApp || autoInit ||
                            activity.getSharedPreferences("daldenix_push", 0)
                                .getString("sender", null) != null
                    )
                }
            }

            "isMetered" -> {
                val cm =
                    activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                result.success(cm.isActiveNetworkMetered)
            }

            "openNotificationSettings" -> {
                // Opens the per-app notification settings and reports whether
                // the screen could be started.
                val opened = try {
                    // The intent targets this app's own notification page. A device with no
                    // handler throws, which the catch turns into false.
                    activity.startActivity(
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(
                            Settings.EXTRA_APP_PACKAGE, activity.packageName
                        )
                    )
                    true
                } catch (_: Exception) {
                    false
                }
                result.success(opened)
            }

            "openExternal" -> {
                val url = call.argument<String>("url").orEmpty()
                val uri = Uri.parse(url)
                // An http link, or an https link with no host, is refused with INVALID_URL before
                // any activity is started.
                val safe = uri.scheme == "https" && !uri.host.isNullOrBlank()
                if (!safe) {
                    result.error("INVALID_URL", "Unsupported link", null)
                } else {
                    try {
                        // If no activity can handle ACTION_VIEW, startActivity throws and the
                        // reply becomes NO_BROWSER.
                        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                        result.success(null)
                    } catch (_: Exception) {
                        result.error("NO_BROWSER", "No browser available", null)
                    }
                }
            }

            "deviceInfo" -> {
                val maker = Build.MANUFACTURER.orEmpty().trim()
                val named = Build.MODEL.orEmpty().trim()
                // The maker is prefixed unless the model already starts with it, ignoring case.
                // For example, maker "Foo" with model "FOO 5" gives "FOO 5", and model "5" gives
                // "Foo 5". An empty model gives "Foo " and the final trim cuts it to "Foo".
                val devName = when {
                    maker.isEmpty() -> named
                    named.regionMatches(0, maker, 0, maker.length, ignoreCase = true) -> named
                    else -> "$maker $named"
                }.trim()
                result.success(
                    mapOf(
                        "model" to devName,
                        "os" to Build.VERSION.RELEASE,
                    )
                )
            }

            "pushSender" -> {
                // A missing argument passes null, which removes any stored sender.
                PushSupport.saveSender(activity, call.argument<String>("sender"))
                result.success(null)
            }

            // Clears FCM's stored auto-init flag.
            "namedAppQuiet" -> {
                // Unlike pushProbe, this leaves the saved sender alone and replies null instead of
                // a state.
                activity.getSharedPreferences("com.google.firebase.messaging", 0)
                    .edit().remove("auto_init").commit()
                result.success(null)
            }

            "notificationChannel" -> {
                val channelId = call.argument<String>("id").orEmpty()
                val channelName = call.argument<String>("name").orEmpty()
                // Both id and name must be non-blank. A missing description is passed on as null.
                if (channelId.isBlank() || channelName.isBlank()) {
                    result.error("INVALID_CHANNEL", "A channel needs an id and a name", null)
                } else {
                    // Before Android O there are no channels, so the call succeeds without doing
                    // anything. Creating a channel whose id already exists does not add a second
                    // channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ChannelCompat.prepare()
                        val channel = ChannelCompat.create(channelId, channelName)
                        channel.setDescription(call.argument<String>("description"))
                        activity.getSystemService(NotificationManager::class.java)
                            .createNotificationChannel(channel)
                    }
                    result.success(null)
                }
            }

            // A screen reader counts as on when accessibility and touch
            // exploration are both enabled.
            "isScreenReader" -> {
                val am =
                    activity.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
                result.success(am.isEnabled && am.isTouchExplorationEnabled)
            }

            // First install and last update times (epoch millis).
            "installTimes" -> {
                val info = try {
                    // From API 33 the PackageInfoFlags overload is used, and older releases take
                    // the int-flags form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        activity.packageManager.getPackageInfo(
                            activity.packageName, PackageManager.PackageInfoFlags.of(0)
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        activity.packageManager.getPackageInfo(activity.packageName, 0)
                    }
                } catch (_: Exception) {
                    null
                }
                // A lookup failure of any kind becomes null, so it is reported as NO_PACKAGE_INFO
                // rather than thrown over the channel.
                if (info == null) {
                    result.error("NO_PACKAGE_INFO", "Install times unavailable", null)
                } else {
                    result.success(
                        mapOf(
                            "first" to info.firstInstallTime,
                            "last" to info.lastUpdateTime,
                        )
                    )
                }
            }

            else -> result.notImplemented()
        }
        else -> if (call.method == "arm") {
                    // `on` arms picture-in-picture; `w` and `h` give the
                    // aspect ratio.
                    activity.pipArmed = call.argument<Boolean>("on") ?: false
                    // A missing w or h falls back to 16:9. If either value is zero or negative,
                    // the ratio update is skipped and the previous pipAspectRatio stays, while
                    // pipArmed is still set.
                    val w = call.argument<Int>("w") ?: 16
                    val h = call.argument<Int>("h") ?: 9
                    if (w > 0 && h > 0) {
                        // Example: 21x9 gives about 2.33 and is kept as 21/9. 32x9 gives about
                        // 3.56 and becomes 239/100. 9x32 gives about 0.28, below about 0.418, and
                        // becomes 100/239.
                        val wide = w.toDouble() / h
                        // Clamp to the platform's picture-in-picture aspect
                        // ratio limits (2.39:1 to 1:2.39).
                        activity.pipAspectRatio = when {
                            wide > 2.39 -> Rational(239, 100)
                            wide < 1.0 / 2.39 -> Rational(100, 239)
                            else -> Rational(w, h)
                        }
                    }
                    // From Android O the new params are applied at once when buildPipParams
                    // returns non-null. The reply is true only from Android O, so on older
                    // releases pipArmed is stored but the call reports false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        activity.buildPipParams()?.let { activity.setPictureInPictureParams(it) }
                    }
                    result.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                } else {
                    result.notImplemented()
                }
        }
    }
}
