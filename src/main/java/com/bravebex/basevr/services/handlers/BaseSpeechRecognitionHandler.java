/*
 * Recognition listener base that turns SpeechRecognizer callbacks into SpeechResultEvent and
 * SpeechRmsEvent posts and decides when a session is over. A partial result is kept once it
 * reaches the first size threshold and is posted as non-final. Reaching the second threshold, an
 * error, or a silence timer checked on each volume callback posts the result as final and cancels.
 * Posting a final result clears the kept text and stops the timer.
 */
package com.bravebex.basevr.services.handlers;

import android.content.Context;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;

import com.bravebex.basevr.events.SpeechResultEvent;
import com.bravebex.basevr.events.SpeechRmsEvent;
import com.bravebex.basevr.utils.FdLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public abstract class BaseSpeechRecognitionHandler  implements RecognitionListener, ISpeechRecognitionHandler {

    public static final String TAG = BaseSpeechRecognitionHandler.class.getSimpleName();
    protected Context context;
    protected EventBus eventBus;

    /**
     * Language code used when a start command's bundle carries none.
     */
    protected int DEFAULT_LANGUAGE = 0;

    protected int threshold1SpeechSize = 0;
    protected int threshold2SpeechSize = 0;

    protected int thresholdSilence = 0;
    /**
     * Time in milliseconds of the last accepted change; 0 turns the silence timer off.
     */
    protected long lastResultChange = 0;

    protected boolean isRecognizerInited = false;

    /**
     * Latest partial text at least threshold1SpeechSize long, posted as final on error or silence.
     */
    protected String lastResult = null;

    public BaseSpeechRecognitionHandler(Context context, EventBus eventBus) {
        this(context, eventBus, 0);
    }

    public void setDefaultLanguege(int language){
        DEFAULT_LANGUAGE = language;
    }

    public BaseSpeechRecognitionHandler(Context context, EventBus eventBus, int language) {
        this.context = context;
        this.eventBus = eventBus;
        DEFAULT_LANGUAGE = language;
    }

    @Override
    public void onBeginningOfSpeech()
    {
        FdLog.d(TAG, "onBeginningOfSpeech()");
        // Clearing the timestamp suspends the silence timeout from the start of speech until a
        // partial result is kept.
        lastResult = null;
        lastResultChange = 0;
    }

    @Override
    public void onBufferReceived(byte[] buffer)
    {
        FdLog.d(TAG, "onBufferReceived: " + buffer);
    }

    @Override
    public void onEndOfSpeech()
    {
        FdLog.d(TAG, "onEndOfSpeech()");
    }

    @Override
    public void onError(int error)
    {
        FdLog.d(TAG, "onError: " + error);
        // Posts the kept text as final even when it is null, so subscribers learn that the session
        // ended.
        postResult(lastResult, true);
    }

    @Override
    public void onEvent(int eventType, Bundle params)
    {
    }

    @Override
    public void init() {
    }

    @Override
    public void dismiss(){
    }

    public void initSpeechRecognizer() {
        isRecognizerInited = true;
    }

    @Override
    public void releaseSpeechRecognizer() {
        isRecognizerInited = false;
    }

    public boolean isRecognizerInited(){
        return isRecognizerInited;
    }

    /**
     * Returns the top hypothesis. Returns null when the bundle, the key or the list is missing or
     * empty, or when reading it throws.
     */
    protected String getSpeechText(Bundle results) {
        try{
            if(results != null && results.containsKey(SpeechRecognizer.RESULTS_RECOGNITION)){
                ArrayList<String> srresults = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                if (srresults != null && !srresults.isEmpty()) {
                    return srresults.get(0);
                }
            }
        } catch (Exception e){
        }

		return null;
    }

    private void postResult(String speechText, boolean isFinal){
        eventBus.post(new SpeechResultEvent(speechText, isFinal));
        if(isFinal) {
            lastResult = null;
            lastResultChange = 0;
        }
    }

    @Override
    public void onReadyForSpeech(Bundle data)
    {
        FdLog.d(TAG, "onReadyForSpeech: " + data);
        lastResultChange = System.currentTimeMillis();
    }

    @Override
    public void onResults(Bundle results)
    {
        String speechText = getSpeechText(results);
        onResults(speechText);
    }

    @Override
    public void onPartialResults(Bundle partialResults)
    {
        String speechText = getSpeechText(partialResults);
        onPartialResults(speechText);
    }

    protected void onPartialResults(String speechText) {
        boolean cancelRequest = false;
        if (!TextUtils.isEmpty(speechText)) {
            boolean thresholdReached = false;

            // With the defaults of 5 and 20, a 3-character partial changes nothing. A 12-character
            // one is kept and restarts the silence timer. A 25-character one is posted as final
            // and the session is cancelled.
            if (speechText.length() >= threshold2SpeechSize) {
                thresholdReached = true;
                lastResult = speechText;
            }
            else if (speechText.length() >= threshold1SpeechSize) {
                lastResult = speechText;
                lastResultChange = System.currentTimeMillis();
            }

            if (thresholdReached) {
                postResult(lastResult, true);
                cancelRequest = true;
            }
        }

        if(cancelRequest)
            cancelRecognition();
        else if(!TextUtils.isEmpty(lastResult))
            postResult(lastResult, false);
    }

    protected void onResults(String speechText) {
        FdLog.d(TAG, "speech text: " + speechText);
        postResult(speechText, true);
    }

    @Override
    public void onRmsChanged(float rmsdB)
    {
        // Skips building an event on this frequent callback when no one subscribes.
        if(eventBus.hasSubscriberForEvent(SpeechRmsEvent.class))
            eventBus.post(new SpeechRmsEvent(rmsdB));
        if(lastResultChange > 0) {
            // With the default 4000 ms, a text kept at 10000 ms is posted as final by the first
            // volume callback at or after 14000 ms. The timer also runs from onReadyForSpeech, so
            // a session that never begins speech ends with a null final result.
            if (System.currentTimeMillis() - lastResultChange >= thresholdSilence) {
                postResult(lastResult, true);
                cancelRecognition();
                FdLog.d(TAG, "onRmsChanged finished speech");
            }
        }
    }
}
