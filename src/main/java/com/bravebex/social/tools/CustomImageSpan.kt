/*
 * Extends ImageSpan so that, when alignment is 2, getSize reshapes the line's font metrics around
 * the image's height. The drawable is held through a weak reference and fetched again from
 * getDrawable only after that reference has been cleared.
 */
package com.bravebex.social.tools

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

import java.lang.ref.WeakReference

class CustomImageSpan(context: Context, value: Int, alignment: Int) : ImageSpan(context, value, alignment) {
    private var drawableRef: WeakReference<Drawable?>? = null
    private var descent = 0
    private var extraHeight = 0

    /**
     * Reuses the drawable until the garbage collector clears it, then fetches it anew and stores a
     * fresh weak reference.
     */
    private val cachedDrawable: Drawable?
        get() {
            var drawable = if (drawableRef != null) drawableRef!!.get() else null
            if (drawable == null) {
                drawable = getDrawable()
                drawableRef = WeakReference(drawable)
            }
            return drawable
        }

    override fun getSize(paint: Paint,
                         text: CharSequence?,
                         start: Int,
                         end: Int,
                         fm: Paint.FontMetricsInt?): Int {
        // Any other alignment keeps ImageSpan's own sizing.
        if (mVerticalAlignment != 2) {
            return super.getSize(paint, text, start, end, fm)
        }
        val drawable = cachedDrawable
        if (drawable != null) {
            val bounds = drawable.bounds
            if (fm != null) {
                // Centers the drawable vertically around the text's font metrics
                val bottom = bounds.bottom
                val fontDescent = fm.descent
                val fontAscent = fm.ascent
                // Descent and surplus height are stored only when the image is at least as tall as
                // the font's ascent-to-descent span; otherwise values from an earlier call remain.
                if (bottom - (fontDescent - fontAscent) >= 0) {
                    descent = fontDescent
                    extraHeight = bottom - (fontDescent - fontAscent)
                }
                // With bounds bottom 40, ascent -24 and descent 8, the surplus is 8, so descent
                // becomes 12 and ascent -28, giving a 40-pixel line with the surplus split evenly
                // above and below.
                fm.descent = extraHeight / 2 + descent
                fm.bottom = fm.descent
                fm.ascent = fm.bottom - bounds.bottom
                fm.top = fm.ascent
            }
            // The span's width is the drawable bounds' right edge; with no drawable the width is
            // zero.
            return bounds.right
        }
        return 0
    }

    companion object {
        val ALIGN_CENTER = 2
    }
}
