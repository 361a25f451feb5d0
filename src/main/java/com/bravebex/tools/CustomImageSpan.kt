/*
 * Provides an image span that, under center alignment, can force a square icon size and rewrites
 * the line's font metrics so the line grows to the drawable's height with the icon centered. Other
 * alignments fall through to ImageSpan's own sizing.
 */
package com.bravebex.tools

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import java.lang.ref.WeakReference

class CustomImageSpan @JvmOverloads constructor(
    context: Context,
    value: Int,
    alignment: Int,
    val iconSize: Int = 0
) : ImageSpan(context, value, alignment) {

    // Font descent and extra height remembered from the last line the drawable did not fit into
    private var baseDescent: Int = 0
    private var extraSpace: Int = 0
    /**
     * Holds the drawable weakly and refills it from the span's drawable getter whenever the
     * reference is empty or cleared.
     */
    private var cachedDrawable: WeakReference<Drawable?>? = null
    private fun resolveDrawable(): Drawable? {
        var dr: Drawable? = cachedDrawable?.get()
        if (dr == null) {
            dr = drawable
            cachedDrawable = WeakReference(dr)
        }
        return dr
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if (mVerticalAlignment != ALIGN_CENTER) {
            return super.getSize(paint, text, start, end, fm)
        }

        val d = resolveDrawable() ?: return 0
        if (iconSize > 0) {
            d.setBounds(0, 0, iconSize, iconSize) // Sets image size with custom size
        }
        val rect = d.bounds

        if (fm != null) {
            val drHeight = rect.bottom // Drawable height
            val fontHeight = fm.descent - fm.ascent
            // Example: a 48 px icon with ascent -30 and descent 10 gives a fontHeight of 40, so
            // baseDescent becomes 10 and extraSpace becomes 8.
            if (drHeight - fontHeight >= 0) {
                baseDescent = fm.descent
                extraSpace = drHeight - fontHeight
            }

            // Align to the center of the line
            fm.descent = extraSpace / 2 + baseDescent
            fm.bottom = fm.descent
            fm.ascent = fm.bottom - rect.bottom
            fm.top = fm.ascent
        }

        return rect.right // Image width
    }

    companion object {
        val ALIGN_CENTER: Int = 2
    }
}
