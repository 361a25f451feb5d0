package com.bravebex.eventsender.lib

import androidx.appcompat.app.AppCompatActivity

/**
 * Interface that receive callbacks from the Activity
 */
interface IEventSender {

    /**
     * A call with [activity]
     *
     * @param activity The current Activity from Library Provider
     */
    fun onStart(activity: AppCompatActivity)

    /**
     * A call with [activity]
     *
     * @param activity The current Activity from Library Provider
     */
    fun onStop(activity: AppCompatActivity)

}
