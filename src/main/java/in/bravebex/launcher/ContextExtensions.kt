/*
 * Extension functions on Context read manifest meta-data, string resources and asset files, and
 * get or set typed values in one private SharedPreferences file. Every getter and setter catches
 * its exceptions and logs them, so on failure a getter returns its default and a setter does
 * nothing. readFromAssets is the exception and lets IOException reach the caller. Getters and
 * setters come in overloads chosen by value type, and a key must be read with the same type it was
 * written with.
 */
package `in`.bravebex.launcher

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.support.annotation.StringRes
import com.bravebex.infrastructure.FdLog
import com.bravebex.main.safetyRead
import java.io.IOException

fun Context.checkMetaTag(tag: String): String {
    var value = ""
    try {
        val ai = packageManager.getApplicationInfo(packageName,
                                                   PackageManager.GET_META_DATA)
        val bundle = ai.metaData
        // metaData is null when the manifest has no meta-data, so getString throws
        // NullPointerException, caught below. An absent tag gives null, which becomes "".
        value = bundle.getString(tag) ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        FdLog.e(javaClass.simpleName,
                "Failed to load meta-data, NameNotFound: " + e.message)
    } catch (e: NullPointerException) {
        FdLog.e(javaClass.simpleName,
                "Failed to load meta-data, NullPointer: " + e.message)
    }

    // This runs on every path, so a failed lookup logs an empty value.
    FdLog.d(javaClass.simpleName, "checkMetaTag: $tag value: $value")

    return value
}

fun Context.getPrivateSharedPreferences(): SharedPreferences {
    // Mode 0 is MODE_PRIVATE. For package com.example.app the file is com.example.app_preference,
    // and every getProperty and setProperty here uses it.
    return getSharedPreferences("${packageName}_preference", 0)
}

fun Context.getProperty(tag: String,
                                default_value: String): String {
    var result = default_value
    try {
        // Reading a key stored with another type throws ClassCastException, and the catch below
        // keeps the default. For example, after setProperty(tag, 5), getProperty(tag, "x") returns
        // "x".
        result = getPrivateSharedPreferences().getString(tag,
                                                         default_value) ?: ""
        FdLog.d(javaClass.simpleName, "getProperty: $result  $tag")
    } catch (e: Exception) {
        FdLog.e(javaClass.simpleName, e)
    }

    return result
}

@SuppressLint("ResourceType")
fun Context.getStringOrEmpty(@StringRes resId: Int): String {
    // Ids of 0 or below are never looked up and give "".
    if (resId > 0) {
        try {
            return this.getString(resId)
        } catch (t: Resources.NotFoundException) {
            FdLog.e(javaClass.simpleName, "getStringOrEmpty, resourceId $resId", t)
        }
    }
    return ""
}

@Throws(IOException::class)
suspend fun Context.readFromAssets(path: String): String? {
    // Nothing is caught here: a missing path makes open throw IOException to the caller, as
    // @Throws declares.
    return assets
            .open(path)
            .safetyRead()
}

fun Context.setProperty(tag: String,
                                isValue: Boolean) {
    try {
        // apply updates the in-memory value at once and writes to disk in the background. A
        // following getProperty sees the new value, but the write is not confirmed when this
        // returns.
        getPrivateSharedPreferences().edit().putBoolean(tag,
                                                        isValue).apply()
        FdLog.d(javaClass.simpleName, "setProperty: $isValue  $tag")
    } catch (e: Exception) {
        FdLog.e(javaClass.simpleName, e)
    }
}

fun Context.getProperty(tag: String,
                                default_value: Boolean): Boolean {
    var result = default_value
    try {
        result = getPrivateSharedPreferences().getBoolean(tag,
                                                          default_value)
        FdLog.d(javaClass.simpleName, "getProperty: $result  $tag")
    } catch (e: Exception) {
        FdLog.e(javaClass.simpleName, e)
    }

    return result
}

fun Context.setProperty(tag: String,
                                value: Int) {
    try {
        // The static type of the argument picks the overload: setProperty(tag, 5) stores an Int,
        // 5L a Long and 5f a Float.
        getPrivateSharedPreferences().edit().putInt(tag,
                                                    value).apply()
        FdLog.d(javaClass.simpleName, "setProperty: $value  $tag")
    } catch (e: Exception) {
        FdLog.e(javaClass.simpleName, e)
    }
}

fun Context.getProperty(tag: String,
                                default_value: Int): Int {
    var result = default_value
    try {
        result = getPrivateSharedPreferences().getInt(tag,
                                                      default_value)
        FdLog.d(javaClass.simpleName, "getProperty: $result  $tag")
    } catch (e: Exception) {
        FdLog.e(javaClass.simpleName, e)
    }

    return result
}

fun Context.setProperty(tag: String,
                                value: Long) {
    try {
        getPrivateSharedPreferences().edit().putLong(tag,
                                                     value).apply()
        FdLog.d(javaClass.simpleName, "setProperty: $value  $tag")
    } catch (e: Exception) {
        FdLog.e(javaClass.simpleName, e)
    }
}

fun Context.getProperty(tag: String,
                                default_value: Long): Long {
    // A Long default is needed to reach this overload. getProperty(tag, 0) picks the Int one
    // instead, and if the key holds a Long, that call returns 0.
    var result = default_value
    try {
        result = getPrivateSharedPreferences().getLong(tag,
                                                       default_value)
        FdLog.d(javaClass.simpleName, "getProperty: $result  $tag")
    } catch (e: Exception) {
        FdLog.e(javaClass.simpleName, e)
    }

    return result
}

fun Context.setProperty(tag: String,
                                value: Float) {
    try {
        getPrivateSharedPreferences().edit().putFloat(tag,
                                                      value).apply()
        FdLog.d(javaClass.simpleName, "setProperty: $value  $tag")
    } catch (e: Exception) {
        FdLog.e(javaClass.simpleName, e)
    }
}

fun Context.getProperty(tag: String,
                                default_value: Float): Float {
    var result = default_value
    try {
        result = getPrivateSharedPreferences().getFloat(tag,
                                                        default_value)
        FdLog.d(javaClass.simpleName, "getProperty: $result  $tag")
    } catch (e: Exception) {
        FdLog.e(javaClass.simpleName, e)
    }

    return result
}

fun Context.setProperty(tag: String,
                                value: String) {
    // Each setter opens its own editor for one key, so separate calls are never grouped into one
    // write.
    try {
        getPrivateSharedPreferences().edit().putString(tag,
                                                       value).apply()
        FdLog.d(javaClass.simpleName, "setProperty: $value  $tag")
    } catch (e: Exception) {
        FdLog.e(javaClass.simpleName, e)
    }
}
