/*
 * Turns magnet sensor events into clicks. start gives MagnetSensorFactory the current activity and
 * a callback that calls the listener's onClick, and stop stops the factory.
 */
package com.bravebex.vr.magnet

import com.bravebex.android_core.UsedInUnity
import com.bravebex.application.ApplicationConfiguration

@UsedInUnity
class MagnetController(private val listener: IMagnetControllerListener)
{
    private val onMagnetEvent = object : IMagnetEventCallback
    {
        override fun call()
        {
            listener.onClick()
        }
    }

    fun start()
    {
        // This passes whichever activity was last stored in
        // ApplicationConfiguration.activityCurrent.
        MagnetSensorFactory.start(ApplicationConfiguration.activityCurrent, onMagnetEvent)
    }

    fun stop()
    {
        MagnetSensorFactory.stop()
    }
}
