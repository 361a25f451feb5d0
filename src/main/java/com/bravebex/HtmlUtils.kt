package com.bravebex

import android.os.Build
import android.text.Html
import android.text.Spanned

object HtmlUtils {

    /**
     * Returns displayable styled text from the provided HTML string.
     */
    fun fromHtmlToSpanned(source: String): Spanned {
        // Html.fromHtml with a flags argument exists only from API 24 (N), so older devices fall
        // back to the single-argument overload.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(source)
        }
    }

    /**
     * Returns the plain text of the provided HTML string.
     */
    fun fromHtmlToString(source: String): String {
        // Markup is dropped and entities are decoded by the same parsing path.
        return fromHtmlToSpanned(source).toString()
    }
}
