package a.a.a.b.e

import a.a.a.b.d.b as EventLog
import android.content.Context
import android.content.Intent
import com.bravebex.eventsender.lib.EventMessage
import com.bravebex.eventsender.lib.EventSenderConfig

/**
 * EventSender's communicator: announces an event as a broadcast whose action is the app's
 * package followed by the event key (e.g. "<package>.action.ACTION_START"), with the popup
 * settings of EventSenderConfig, then tells the configured listener.
 */
class b(context: Context) {
    private val context = context.applicationContext

    fun a(message: EventMessage) {
        EventLog.b.a("Sending ${message.name}")
        context.sendBroadcast(
            Intent(context.packageName + message.key)
                .setPackage(context.packageName)
                .putExtra("popupOnly", EventSenderConfig.popupOnly)
                .putExtra("textPopupCustom", context.getString(EventSenderConfig.textPopupCustom))
        )
        EventSenderConfig.eventListener?.a(message)
    }
}
