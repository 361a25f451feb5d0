/*
 * Each call sends at once, so one broadcast goes out for every start or stop an activity reports.
 */
package com.bravebex.eventsender.lib

import androidx.appcompat.app.AppCompatActivity

/**
 * EventSender's interactor: `onStart(activity)` reports an activity start and `onStop(activity)`
 * its stop through the communicator.
 */
class EventInteractor(private val communicator: EventCommunicator) {
    fun onStart(activity: AppCompatActivity) = communicator.send(EventMessage.ACTION_START)

    fun onStop(activity: AppCompatActivity) = communicator.send(EventMessage.ACTION_STOP)
}
