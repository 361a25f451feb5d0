package com.bravebex.eventsender.lib

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.bravebex.eventsender.lib.base.SingletonHolder

/**
 * Library core class.
 * Only one instance of class is possible.
 *
 * @constructor Creates the single instance of class and start communications with a system service.
 */
class EventSender private constructor(context: Context) :
    IEventSender {

    private val eventInteractor: EventInteractor

    init {
        // EventSenderConfig.logLevel is read here, at first getInstance, so set it before that
        // call.
        EventLog.logger.setLevel(EventSenderConfig.logLevel)
        EventLog.logger.debug("EventSender initialization started.")

        val communicatorService = EventCommunicator(context)
        eventInteractor = EventInteractor(communicatorService)

        EventLog.logger.info("EventSender ready.")
    }

    /**
     * Only the first getInstance call's Context is used; later calls return the existing instance
     * and ignore their argument.
     */
    companion object : SingletonHolder<EventSender, Context>(::EventSender) {

        /**
         * Creates the single instance of class and start communications with a system service.
         *
         * @param arg Context of an Activity that calls the library method
         */
        @JvmStatic
        override fun getInstance(arg: Context) = super.getInstance(arg)
    }

    /**
     * Tells the Activity is started.
     *
     * @param activity The Activity that has been started or stopped
     */
    override fun onStart(activity: AppCompatActivity) {
        // Both callbacks go through the interactor built in init, which exists once the instance
        // does.
        eventInteractor.onStart(activity)
    }

    /**
     * Tells the Activity is stopped.
     *
     * @param activity The Activity that has been started or stopped
     */
    override fun onStop(activity: AppCompatActivity) {
        eventInteractor.onStop(activity)
    }

}
