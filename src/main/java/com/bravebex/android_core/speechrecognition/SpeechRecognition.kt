/*
 * Wraps Android's SpeechRecognizer so a caller can run single-result, free-form US English
 * recognition and get progress and the final text through OnResultListener. The recognizer is
 * created, started, stopped and destroyed only inside coroutines on Dispatchers.Main, so each step
 * is queued onto the main thread. Recognizer events arrive at the inner Listener, which logs every
 * event. It passes the callback-relevant ones on to OnResultListener and only logs buffers,
 * partial results and generic events. When the hosting activity is destroyed, a lifecycle observer
 * releases the recognizer.
 */
package com.bravebex.android_core.speechrecognition

import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bravebex.android_core.Logger
import com.bravebex.android_core.UsedInUnity
import com.bravebex.application.ApplicationConfiguration
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@UsedInUnity
class SpeechRecognition(
    private val activity: AppCompatActivity,
    private val callback: SpeechRecognition.OnResultListener
) {
    /**
     * Assigned only in the main-thread coroutine started by init; every later use also runs on
     * Dispatchers.Main.
     */
    private lateinit var recognizer: SpeechRecognizer

    /**
     * Lets callers supply just a listener, taking the activity from
     * ApplicationConfiguration.activityCurrent.
     */
    constructor(callback: SpeechRecognition.OnResultListener)
            : this(
        ApplicationConfiguration.activityCurrent,
        callback) {
    }

    init {
        // SpeechRecognizer must be created and used on the main thread, so creation is posted
        // there instead of running on the constructing thread.
        GlobalScope.launch(Dispatchers.Main) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(activity)
            recognizer.setRecognitionListener(Listener())
            // The recognizer and its service binding are released together with the activity.
            activity.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        // The observer detaches itself so that the cleanup runs only once for this
                        // activity.
                        source.lifecycle.removeObserver(this)
                        recognizer.destroy()
                    }
                }
            })
        }
    }

    fun startListening() {
        GlobalScope.launch(Dispatchers.Main) {
            // Asks for free-form recognition in the US locale, whose string form is "en_US", and
            // limits the results to one.
            recognizer.startListening(
                Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                    putExtra(
                        RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                    )
                    putExtra(
                        RecognizerIntent.EXTRA_LANGUAGE,
                        Locale.US.toString()
                    )
                    putExtra(
                        RecognizerIntent.EXTRA_MAX_RESULTS,
                        1
                    )
                }
            )
        }
    }

    fun stopListening() {
        GlobalScope.launch(Dispatchers.Main) {
            recognizer.stopListening()
        }
    }

    interface OnResultListener {
        fun onResultReceived(result: String)
        fun onError(error: Int)
        fun onBeginningOfSpeech()
        fun onEndOfSpeech()
        fun onReadyForSpeech()
        fun onRmsChanged(rmsdB: Float)
    }

    /**
     * Declared inner so each handler can reach the outer callback; init installs one instance on
     * the recognizer.
     */
    inner class Listener: RecognitionListener {
        override fun onReadyForSpeech(params: Bundle) {
            Logger.d("onReadyForSpeech")
            callback.onReadyForSpeech()
        }

        override fun onBeginningOfSpeech() {
            Logger.d("onBeginningOfSpeech")
            callback.onBeginningOfSpeech()
        }

        override fun onRmsChanged(rmsdB: Float) {
            Logger.d("onRmsChanged")
            callback.onRmsChanged(rmsdB)
        }

        override fun onBufferReceived(buffer: ByteArray) {
            Logger.d("onBufferReceived")
        }

        override fun onEndOfSpeech() {
            Logger.d("onEndofSpeech")
            callback.onEndOfSpeech()
        }

        override fun onError(error: Int) {
            Logger.d("error $error")
            callback.onError(error)
        }

        override fun onResults(results: Bundle) {
            Logger.d("onResults $results")
            // Passes on the first entry of the recognition list; with EXTRA_MAX_RESULTS set to 1,
            // that is the single hypothesis returned.
            callback.onResultReceived(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)!![0] as String)
        }

        override fun onPartialResults(partialResults: Bundle) {
            Logger.d("onPartialResults")
        }

        override fun onEvent(eventType: Int, params: Bundle) {
            Logger.d("onEvent $eventType")
        }
    }
}
