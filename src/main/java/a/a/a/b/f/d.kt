package a.a.a.b.f

import androidx.appcompat.app.AppCompatActivity
import com.bravebex.eventsender.lib.EventMessage

/**
 * EventSender's interactor: `d.a(activity)` reports an activity start and `d.b(activity)` its
 * stop through the communicator.
 */
class d(private val communicator: a.a.a.b.e.b) {
    val d: d get() = this

    fun a(activity: AppCompatActivity) = communicator.a(EventMessage.ACTION_START)

    fun b(activity: AppCompatActivity) = communicator.a(EventMessage.ACTION_STOP)
}
