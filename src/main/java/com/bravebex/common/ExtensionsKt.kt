/*
 * Small Kotlin extensions: HTML-to-Spanned conversion chosen by API level, opening URLs through an
 * ACTION_VIEW intent, view visibility setters, a null fallback, dimension lookup and switching a
 * coroutine to the main thread.
 */
@file:JvmName("ExtensionsKt")

package com.bravebex.common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View

import androidx.annotation.DimenRes
import androidx.fragment.app.Fragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun String.toSpanned(): Spanned {
    // The overload that takes flags exists from API 24; older devices use the single-argument
    // form.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    else
        Html.fromHtml(this)
}

/**
 * The receiver is not read; the result is the plain text of the HTML in source.
 */
fun String.fromSpanned(source: String) =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY).toString()
    else Html.fromHtml(source).toString()

/**
 * Evaluates to null when the fragment has no activity.
 */
fun Fragment.browseUrl(url: String, newTask: Boolean = false) =
    activity?.browseUrl(url, newTask)

fun Context.browseUrl(url: String, newTask: Boolean = false): Boolean {
    try {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)

            // NEW_TASK is needed when the context is not an Activity, for example an application
            // context.
            if (newTask) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }

        startActivity(intent)

        return true

    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()

        return false
    }
}

fun View.setVisible() {
    visibility = View.VISIBLE
}

fun View.setInvisible() {
    visibility = View.INVISIBLE
}

fun View.setGone() {
    visibility = View.GONE
}

/**
 * The block runs only when the receiver is null.
 */
inline fun <T> T?.or(block: () -> T): T =
    this ?: block()

/**
 * Returns the dimension converted to pixels and rounded to an int.
 */
fun Context.dimen(@DimenRes resource: Int): Int = resources.getDimensionPixelSize(resource)

/**
 * Suspends the caller until the block finishes on Dispatchers.Main, then returns its value.
 */
suspend fun <T> withUiThread(block: suspend CoroutineScope.() -> T): T {
    return withContext(Dispatchers.Main, block)
}
