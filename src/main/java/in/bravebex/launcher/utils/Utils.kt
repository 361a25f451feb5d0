/*
 * Small view and intent helpers: one puts a centered image span over a placeholder in text, one
 * builds a decelerating translation animator, and one offers a URL through the system share
 * chooser.
 */
package `in`.bravebex.launcher.utils

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.bravebex.tools.CustomImageSpan

object Utils {
    fun addImageToText(context: Context, text: CharSequence, placeholder: String, imageId: Int): SpannableString {
        val string = SpannableString.valueOf(text)
        val i = string.indexOf(placeholder)
        // The span covers exactly the placeholder's first occurrence. INCLUSIVE_EXCLUSIVE makes
        // text inserted at its start join the span.
        string.setSpan(CustomImageSpan(context, imageId,
                CustomImageSpan.ALIGN_CENTER), i, i + placeholder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        return string
    }

    fun createMovementAnimator(target: View, @Suppress("SameParameterValue") from: PointF, to: PointF, duration: Long): ObjectAnimator {
        // Both axes animate together in one animator, and the values are translation offsets from
        // the view's layout position, not absolute coordinates.
        val animator = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, from.x, to.x),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, from.y, to.y))
        animator.duration = duration
        animator.interpolator = DecelerateInterpolator()

        return animator
    }

    fun shareLink(context: Context, url: String) {
        val intent = Intent()
        intent.type = "text/plain"
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, url)

        // The chooser only starts when some activity handles a plain-text send, which avoids an
        // ActivityNotFoundException.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(Intent.createChooser(intent, "Share"))
        }
    }
}
