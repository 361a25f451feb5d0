/*
 * Sends EventSender's messages as broadcasts limited to this package, then passes each one to the
 * configured listener.
 */
package com.bravebex.eventsender.lib

import android.content.Context
import android.content.Intent

/**
 * EventSender's communicator: announces an event as a broadcast whose action is the app's
 * package followed by the event key (e.g. "<package>.action.ACTION_START"), with the popup
 * settings of EventSenderConfig, then tells the configured listener.
 */
class EventCommunicator(context: Context) {
    /**
     * Keeps the application context, so a passed activity is not held after it ends.
     */
    private val context = context.applicationContext

    fun send(message: EventMessage) {
        EventLog.logger.debug("Sending ${message.name}")
        // setPackage limits delivery to receivers in this app. The popup text is read from a
        // string resource at send time.
        context.sendBroadcast(
            Intent(context.packageName + message.key)
                .setPackage(context.packageName)
                .putExtra("popupOnly", EventSenderConfig.popupOnly)
                .putExtra("textPopupCustom", context.getString(EventSenderConfig.textPopupCustom))
        )
        // The listener is read at send time, so with none set only the broadcast goes out.
        EventSenderConfig.eventListener?.onEvent(message)
    }
}
