package com.bravebex.eventsender.lib

import com.bravebex.eventsender.R

/**
 * EventSender config values.
 */
object EventSenderConfig {

    /**
     * Current log level
     */
    var logLevel: LogLevel =
        LogLevel.NONE

    /**
     * Current popup text
     */
    var textPopupCustom: Int =
        R.string.comBravebexEventsender_textPopupCustom_default

    /**
     * Current popup visibility from a external side
     */
    var popupOnly: Boolean = false

    /**
     * Current event listener
     */
    var eventListener: EventListener? = null
}
