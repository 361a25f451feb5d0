package com.bravebex.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.crashlytics.android.Crashlytics
import com.bravebex.events.ReferrerUserIdReceivedEvent
import com.bravebex.infrastructure.FdLog
import com.google.android.gms.analytics.CampaignTrackingReceiver
import com.google.firebase.analytics.FirebaseAnalytics

import de.greenrobot.event.EventBus

import `in`.bravebex.launcher.setProperty

class InstallReferrerReceiver : BroadcastReceiver() {
    companion object {
        private val logTag = InstallReferrerReceiver::class.java.simpleName
    }

    /**
     * "a=1&b=2" gives {a=1, b=2}. Only the first "=" splits, so "k=x=y" maps k to "x=y". Items
     * without "=" are dropped, a repeated key keeps its last value, and values are not
     * URL-decoded.
     */
    private fun parseQuery(query: String): HashMap<String, String> {
        val queryParamsMap = HashMap<String, String>()
        for (queryItemStr in query.split("&".toRegex()).dropLastWhile { it.isEmpty() }) {
            val queryItemArr = queryItemStr.split("=".toRegex(), 2)
            if (queryItemArr.size == 2) {
                queryParamsMap[queryItemArr[0]] = queryItemArr[1]
            }
        }
        return queryParamsMap
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        try {
            val referrer = intent?.getStringExtra("referrer") ?: ""
            // Logged before the empty check so that empty referrers are counted too.
            FirebaseAnalytics.getInstance(context)?.logEvent(
                    if (referrer.isNotEmpty()) "install_referrer_with_referrer" else "install_referrer_empty", Bundle())
            if (referrer.isEmpty()) return
            parseQuery(referrer)["utm_term"]?.let {
                context.setProperty("referrer_userid", it)
                EventBus.getDefault().postSticky(ReferrerUserIdReceivedEvent())
            }
            // Runs even without utm_term, passing on the same intent.
            CampaignTrackingReceiver().onReceive(context, intent)
        } catch (e: Exception) {
            try {
                Crashlytics.logException(e)
            } catch (e1: Exception) {
                FdLog.e(logTag, e1)
            }

        }
    }
}
