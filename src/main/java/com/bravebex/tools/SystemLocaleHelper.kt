/*
 * Returns the country code of the device's primary locale. On Android N and later it reads the
 * first entry of the locale list, and before that the deprecated single locale.
 */
package com.bravebex.tools

import android.annotation.TargetApi
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import java.util.Locale

object SystemLocaleHelper {
    @TargetApi(Build.VERSION_CODES.N)
    private fun getLocale(c: Configuration): Locale {
        return c.locales.get(0)
    }

    @Suppress("DEPRECATION")
    private fun getLegacyLocale(c: Configuration): Locale {
        return c.locale
    }

    @JvmStatic
    fun getSystemLocale(resources: Resources): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val c = resources.configuration
            val l: Locale = getLocale(c)
            // Only the country part is returned, for example "US" for en-US, not the language.
            l.country
        } else {
            val c = resources.configuration
            val l: Locale = getLegacyLocale(c)
            l.country
        }
    }

}
