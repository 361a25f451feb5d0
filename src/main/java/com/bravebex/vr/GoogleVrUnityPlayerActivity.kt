/*
 * Runs the Unity player and stores itself as the current activity. It passes the launch intent and
 * each later intent to IntentFilterHelper, and sends every key event to KeyEventDispatcher before
 * normal dispatch. The volume keys change the music stream volume itself.
 */
package com.bravebex.vr

import android.annotation.SuppressLint
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.KeyEvent
import com.bravebex.application.ApplicationConfiguration
import com.bravebex.intents.IntentFilterHelper
import com.bravebex.vr.headphones.KeyEventDispatcher

@Suppress("DEPRECATION")
@SuppressLint("Registered")
open class GoogleVrUnityPlayerActivity : UnityPlayerActivity()
{

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // Other code reads the activity from here; MagnetController hands it to
        // MagnetSensorFactory.
        ApplicationConfiguration.activityCurrent = this

        IntentFilterHelper.initializeMediaFilter(intent)
    }

    override fun onNewIntent(intent: Intent?)
    {
        super.onNewIntent(intent)

        IntentFilterHelper.initializeMediaFilter(intent!!)
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean
    {
        // The dispatcher's listener sees both down and up events before the superclass does, and
        // the returned result always comes from super.
        KeyEventDispatcher.dispatch(event!!)

        return super.dispatchKeyEvent(event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean
    {
        // This branches on the event's key code, not the keyCode parameter, and returning true
        // marks volume keys as consumed so the default handling is skipped.
        return when (event.keyCode)
        {
            KeyEvent.KEYCODE_VOLUME_UP ->
            {
                // This raises STREAM_MUSIC by one step. The flag drops the feedback sound and
                // vibration, and no show-UI flag is passed.
                ApplicationConfiguration.audioManager
                    .adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE
                    )

                true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN ->
            {
                ApplicationConfiguration.audioManager
                    .adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE
                    )

                true
            }
            else ->
            {
                super.onKeyDown(keyCode, event)
            }
        }
    }

}
