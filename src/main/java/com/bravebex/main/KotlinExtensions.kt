/*
 * Small extension helpers for clamped substrings, view visibility and fades, styling the inner
 * views of an AppCompat SearchView, fullscreen windows, repeating animator sets, view coordinates
 * and reading text from assets or streams. The helpers are independent, except that the nullable
 * visibility setters are reused by the fade and text helpers, and asset reading delegates to
 * stream reading.
 */
package com.bravebex.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.res.AssetManager
import android.graphics.Color
import android.graphics.PointF
import android.support.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.appcompat.widget.SearchView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.Window
import android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
import android.widget.LinearLayout
import android.widget.TextView

import com.bravebex.infrastructure.FdLog
import com.bravebex.tools.CustomImageSpan

import `in`.bravebex.launchers.base.R

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Returns the receiver unchanged unless 0 <= start < end <= length. The end is exclusive, so a
 * slice may end at the last character: "hello".safetySubstring(1, 3) is "el" and (1, 5) is "ello".
 */
fun String.safetySubstring(start: Int, end: Int): String {
    return if (isNotEmpty() && start >= 0 && end > start && this.length >= end) substring(start, end) else this
}

/**
 * Returns the receiver unless the range is non-empty and its last index is inside the string, so
 * "hello".safetySubstring(1..2) is "el" and 1..5 gives back "hello".
 */
fun String.safetySubstring(range: IntRange): String {
    return if (isNotEmpty() && !range.isEmpty() && this.length > range.last) substring(range) else this
}

/**
 * True only for VISIBLE, so an INVISIBLE or GONE view, or null, counts as hidden.
 */
fun View?.isVisible(): Boolean {
    return this != null && visibility == View.VISIBLE
}

fun View?.setInvisible() {
    this?.visibility = View.INVISIBLE
}

/**
 * Passing false makes the view VISIBLE, whereas setVisible(false) makes it GONE rather than
 * INVISIBLE.
 */
fun View?.setInvisible(isInvisible: Boolean) {
    this?.visibility = if (isInvisible) View.INVISIBLE else View.VISIBLE
}

fun View?.setVisible() {
    this?.visibility = View.VISIBLE
}

fun View?.setVisible(isVisible: Boolean) {
    this?.visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun View?.setGone() {
    this?.visibility = View.GONE
}

/**
 * Fades alpha toward 1 or 0 and applies the final visibility only in the end action, so a hidden
 * view ends up GONE. It does nothing when the visibility already matches, and INVISIBLE counts as
 * not visible.
 */
fun View.setAnimatedVisible(visible: Boolean, fromStart: Boolean = false, duration: Long = 200) {
    val toAlpha = if (visible) 1.0f else 0.0f
    if (isVisible() == visible) {
        return
    }
    // Without fromStart a hidden view stays hidden while its alpha animates, because it only
    // becomes VISIBLE when the fade ends.
    if (fromStart) {
        alpha = if (visible) 0.0f else 1.0f
        setVisible(true)
    }
    animate()?.let {animator ->
        animator
                .alpha(toAlpha)
                .setDuration(duration)
                .withEndAction {
                    setVisible(visible)
                    alpha = toAlpha
                }
        animator.start()

    }
}

fun SearchView.setSearchViewBackground(@DrawableRes backgroundRes: Int,
                                       height: Int = 0,
                                       selectAllOnFocus: Boolean? = null) {
    // Reaches the SearchView's internal plate and text field by their AppCompat ids; any exception
    // is logged and the remaining steps are skipped.
    try {
        findViewById<View>(R.id.search_plate)?.setBackgroundColor(Color.TRANSPARENT)
        val searchAutoCompleteTextView = findViewById<View>(R.id.search_src_text) as? SearchView.SearchAutoComplete
        if (searchAutoCompleteTextView != null) {
            searchAutoCompleteTextView.setBackgroundResource(backgroundRes)
            if (height > 0) {
                // Height is applied only when positive and only when the field sits in a
                // LinearLayout.
                val params = searchAutoCompleteTextView.layoutParams as? LinearLayout.LayoutParams
                params?.height = height
            }
            if (selectAllOnFocus != null) {
                searchAutoCompleteTextView.setSelectAllOnFocus(selectAllOnFocus)
            }
        }
    } catch (e: Exception) {
        FdLog.e("KotlinExtensions", e)
    }
}

/**
 * The text size is in pixels. The icon is spanned over the middle of three spaces and placed
 * before the existing hint, so set the hint before calling this.
 */
fun SearchView.setSearchTextSizeAndHintIcon(textSize: Float, iconSize: Float, @DrawableRes iconRes: Int) {
    val searchAutoCompleteTextView = findViewById<View>(R.id.search_src_text) as? SearchView.SearchAutoComplete

    if (searchAutoCompleteTextView != null) {
        searchAutoCompleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        searchAutoCompleteTextView.gravity = Gravity.CENTER_VERTICAL
    }

    val imageSpan = CustomImageSpan(context, iconRes, CustomImageSpan.ALIGN_CENTER, iconSize.toInt())

    val builder = SpannableStringBuilder("   ")
    builder.setSpan(imageSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    builder.append(queryHint)
    setQueryHint(builder)
}

fun SearchView.setSearchTextSize(textSize: Float) {
    val searchAutoCompleteTextView = findViewById<View>(R.id.search_src_text) as? SearchView.SearchAutoComplete

    if (searchAutoCompleteTextView != null) {
        searchAutoCompleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    }
}

fun SearchView.setSearchHintIcon(@DrawableRes iconRes: Int) {
    val searchAutoCompleteTextView = findViewById<View>(R.id.search_src_text) as? SearchView.SearchAutoComplete

    if (searchAutoCompleteTextView != null) {
        // The icon is sized to the field's pixel text size: 32px text gives a 40px square icon.
        val textSize = (searchAutoCompleteTextView.textSize * 1.25).toInt()
        // Throws if the drawable resource cannot be loaded.
        val drawable = ContextCompat.getDrawable(context, iconRes)!!
        drawable.setBounds(0, 0, textSize, textSize)
        val imageSpan = ImageSpan(drawable)
        val builder = SpannableStringBuilder("   ")
        builder.setSpan(imageSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(queryHint)
        queryHint = builder
    }
}

/**
 * A null or empty text makes the view GONE; otherwise the view is shown with that text.
 */
fun TextView.setTextOrHide(text: String?) {
    if (text.isNullOrEmpty()) {
        setVisible(false)
    } else {
        setVisible(true)
        setText(text)
    }
}

fun Window.setFullscreen() {
    // Replaces all system UI flags with FULLSCREEN alone, clearing any that were set before.
    decorView.systemUiVisibility = SYSTEM_UI_FLAG_FULLSCREEN
    setFlags(FLAG_TRANSLUCENT_STATUS, FLAG_TRANSLUCENT_STATUS)
}

fun CharSequence?.orEmpty() = this ?: ""

/**
 * Restarts the set each time it ends, until it is cancelled. The restart is posted to the view so
 * it runs after the end callback returns.
 */
fun AnimatorSet.repeatInfinite(view: View) {
    this.addListener(object : AnimatorListenerAdapter() {
        var isCanceled = false
        val repeatAnimationTask = Runnable {
            if (!isCanceled) this@repeatInfinite.start()
        }

        override fun onAnimationCancel(animation: Animator) {
            super.onAnimationCancel(animation)
            // Animator.cancel also triggers onAnimationEnd, so this flag stops that end from
            // scheduling a restart. It never resets, so a set started again after a cancel no
            // longer repeats.
            isCanceled = true
            view.removeCallbacks(repeatAnimationTask)
        }

        override fun onAnimationEnd(animator: Animator) {
            super.onAnimationEnd(animator)
            if (!isCanceled) view.post(repeatAnimationTask)
        }
    })
}

/**
 * Uses x and y, which include translation, in parent coordinates, and halves the size with integer
 * division: a width of 101 adds 50.
 */
fun View.centerCoords() = PointF(x + width/2, y + height/2)
fun View.bottomCoords() = PointF(x + width/2, y + height)
/**
 * Subtracts other from this, component by component.
 */
fun PointF.delta(other: PointF): PointF = PointF(x - other.x, y - other.y)

fun AssetManager.safetyRead(path: String) : String? {
    return try {
        // The stream read closes the opened asset.
        open(path).safetyRead()
    } catch (e: IOException) {
        FdLog.e("AssetManager", "safetyRead", e)
        null
    }
}

/**
 * Reads the whole stream as UTF-8 text, closes it afterwards, and returns null after logging any
 * IOException.
 */
fun InputStream.safetyRead() : String? {
    return try {
        BufferedReader(InputStreamReader(this, Charsets.UTF_8)).use {
            it.readText()
        }
    } catch (e: IOException) {
        FdLog.e("InputStream", "safetyRead", e)
        null
    }
}
