/*
 * Extension helpers with no shared state: HTML parsing that picks the Html API by SDK level,
 * browser launching that reports success as a Boolean, view visibility setters, a null-fallback
 * infix, pixel dimension lookup and a switch to the main dispatcher.
 */
package com.bravebex.common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.view.View

import androidx.annotation.DimenRes
import androidx.fragment.app.Fragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun String.toSpanned(): Spanned =
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
        android.text.Html.fromHtml(this, android.text.Html.FROM_HTML_MODE_LEGACY)
    else
        @Suppress("DEPRECATION")
        android.text.Html.fromHtml(this)

/**
 * Parses the source argument, not the receiver, and returns its text with markup removed.
 */
fun String.fromSpanned(source: String): String =
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
        android.text.Html.fromHtml(source, android.text.Html.FROM_HTML_MODE_LEGACY).toString()
    } else {
        @Suppress("DEPRECATION")
        android.text.Html.fromHtml(source).toString()
    }

/**
 * Yields null when the fragment has no activity, otherwise the Context result.
 */
fun Fragment.browseUrl(url: String, newTask: Boolean = false) = activity?.browseUrl(url, newTask)

/**
 * Returns true once startActivity runs and false only when no app handles ACTION_VIEW for the URI;
 * other exceptions propagate.
 */
fun Context.browseUrl(url: String, newTask: Boolean = false): Boolean {
    try {
        val webpage = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        if (newTask) {
            // Starting an activity from a non-Activity context requires this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
        return true
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
    return false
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
 * Runs block only for a null receiver, so null or { 5 } gives 5.
 */
inline infix fun <T> T?.or(block: () -> T) = this ?: block()

/**
 * The size is converted to whole pixels.
 */
fun Context.dimen(@DimenRes resource: Int): Int = resources.getDimensionPixelSize(resource)

/**
 * Suspends until block finishes on the main dispatcher, then returns its result.
 */
suspend fun <T> withUiThread(block : suspend CoroutineScope.() -> T): T {
    return withContext(Dispatchers.Main, block)
}
