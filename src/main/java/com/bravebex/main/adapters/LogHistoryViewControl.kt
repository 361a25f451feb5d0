/*
 * Renders one history row as an inflated Android layout showing the entry's icon, a localized
 * prefix with the title, and its creation time. init must run before setItem, because it inflates
 * the view that findViewById searches. Focus changes toggle the pressed state and redraw only when
 * it actually flips.
 */
package com.bravebex.main.adapters

import android.view.LayoutInflater
import android.widget.TextView

import com.bravebex.HtmlUtils
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.OnControlFocus
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.main.R
import com.bravebex.networking.model.LogHistoryItem
import com.bravebex.video.components.ImageLoaderByViewId

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class LogHistoryViewControl(bravebexContext: BravebexContext) : ViewControl(bravebexContext) {

    private val context = bravebexContext
    private val inflater = LayoutInflater.from(context.resourcesManager.context)
    private val imageLoader = ImageLoaderByViewId(context.resourcesManager, R.id.image)

    public fun getBravebexContext(): BravebexContext = context

    // timestamp is given in seconds
    private fun formatTimestamp(timestamp: Long): String {
        // Multiplying by 1000 gives the milliseconds Date expects, e.g. 90 becomes 90000.
        val date = Date(timestamp * 1000)
        // Formats in the default locale's date-and-time style, in the device's current time zone.
        val sdf = SimpleDateFormat.getDateTimeInstance()
        sdf.timeZone = TimeZone.getDefault()
        return sdf.format(date)
    }

    override fun init() {
        super.init()
        setOnFocusListener(object : OnControlFocus {
            override fun onControlFocused(control: Control?) {
                // The guard skips a redundant redraw when focus is reported twice in a row.
                if (!isPressed) {
                    isPressed = true
                    invalidateView()
                }
            }

            override fun onControlUnfocused(control: Control?) {
                if (isPressed) {
                    isPressed = false
                    invalidateView()
                }
            }

        })
        view = inflater.inflate(R.layout.main_log_history_item, null)
    }

    public fun setItem(item: LogHistoryItem) {
        // The title is the localized prefix, a space, then the HTML-converted title in double
        // quotes, e.g. prefix P and title T give P "T".
        imageLoader.requestImage(this, item.icon)
        (findViewById(R.id.title) as TextView).text = String.format("%s \"%s\"",
                context.resourcesManager.getString(R.string.main_log_history_you_viewed),
                HtmlUtils.fromHtmlToString(item.title))
        (findViewById(R.id.date) as TextView).text = formatTimestamp(item.created)
        invalidateView()
    }

}
