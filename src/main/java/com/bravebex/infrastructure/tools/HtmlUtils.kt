/*
 * Converts nullable HTML to a styled Spanned or plain text, with null treated as empty, choosing
 * the Html.fromHtml overload the API level supports.
 */
package com.bravebex.infrastructure.tools

import android.os.Build
import android.text.Html
import android.text.Spanned

object HtmlUtils {

    fun fromHtmlToSpanned(html: String?): Spanned =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html ?: "", Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html ?: "")
        }

    fun fromHtmlToString(html: String?): String =
        fromHtmlToSpanned(html).toString()
}
