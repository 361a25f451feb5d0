/*
 * Speech recognition handler backed by the platform SpeechRecognizer, with itself registered as
 * the recognition listener. It creates and destroys the recognizer on demand. startRecognition
 * reads thresholds, model and language from the command's bundle, builds a recognize-speech intent
 * and starts listening. The inherited callbacks then turn partial and final results into
 * SpeechResultEvents. Language codes 0 and 1 match the keys of the service's keyboard map.
 */
package com.bravebex.basevr.services.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.SparseArray;

import com.bravebex.basevr.events.SpeechCommandEvent;
import com.bravebex.basevr.utils.FdLog;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class AndroidSpeechRecognitionHandler extends BaseSpeechRecognitionHandler {

	public static final String TAG = AndroidSpeechRecognitionHandler.class.getSimpleName();
	
	private SpeechRecognizer speechRecognizer;

    private int defaultThreshold1SpeechSize = 5;
    private int defaultThreshold2SpeechSize = 20;
    private int defaultThresholdSilence = 4000;

    /**
     * Maps language codes 0 and 1 to the US English and China Chinese locale strings; a code with
     * no entry gives null as the language extra.
     */
    private static final SparseArray<String> languageCodes = new SparseArray<>();
    static{
        languageCodes.append(0, Locale.US.toString());
        languageCodes.append(1, Locale.CHINA.toString());
    }

    // 104 selects the free-form language model, anything else web search
    private int recognitionModel = 104;

    @SuppressWarnings("unused")
	public AndroidSpeechRecognitionHandler (Context context, EventBus eventBus) {
        super(context, eventBus);
        // The base class starts every threshold at 0, where any non-empty partial result would
        // already count as final, so the defaults are copied in here.
        threshold1SpeechSize = defaultThreshold1SpeechSize;
        threshold2SpeechSize = defaultThreshold2SpeechSize;
        thresholdSilence = defaultThresholdSilence;
	}

    public AndroidSpeechRecognitionHandler (Context context, EventBus eventBus, int defaultLanguage) {
        super(context, eventBus, defaultLanguage);
        threshold1SpeechSize = defaultThreshold1SpeechSize;
        threshold2SpeechSize = defaultThreshold2SpeechSize;
        thresholdSilence = defaultThresholdSilence;
    }

    @Override
    public  void cancelRecognition(){
        FdLog.d(TAG, "cancelRecognition");
        if (speechRecognizer != null)
            speechRecognizer.cancel();
    }

    @Override
    public synchronized void initSpeechRecognizer() {
        FdLog.d(TAG, "initSpeechRecognizer");
        // Destroying an existing recognizer first keeps only one instance bound to this listener.
        if(speechRecognizer != null)
            releaseSpeechRecognizer();
        super.initSpeechRecognizer();
        try {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        } catch (Exception e) {
            FdLog.d(TAG, "initSpeechRecognizer", e);
        }
        speechRecognizer.setRecognitionListener(this);
    }
	
	@Override
    public synchronized void releaseSpeechRecognizer() {
        FdLog.d(TAG, "releaseSpeechRecognizer");
        super.releaseSpeechRecognizer();
        try {
            if (speechRecognizer != null) {
                speechRecognizer.destroy();
                speechRecognizer = null;
            }
        } catch (Exception e) {
            FdLog.d(TAG, "releaseSpeechRecognizer", e);
        }
	}

    @Override
    public void startRecognition(SpeechCommandEvent event) {
        FdLog.d(TAG, "startRecognition");
        // A start with no prior command 0 creates the recognizer here.
        if (speechRecognizer == null) {
            initSpeechRecognizer();
        }
        Bundle data = event.getBundle();
        // Bundle values are written back to the fields, so they persist into later sessions, and
        // an absent key keeps the current value. For example, a bundle with only a silence value
        // of 2000 leaves the speech sizes at 5 and 20.
        threshold1SpeechSize = data.getInt("param_threshold1speechsize", threshold1SpeechSize);
        threshold2SpeechSize = data.getInt("param_threshold2speechsize", threshold2SpeechSize);
        thresholdSilence = data.getInt("param_thresholdsilence", thresholdSilence);
        recognitionModel = data.getInt("param_prop", recognitionModel);
        int language = data.getInt("param_language", DEFAULT_LANGUAGE);

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        if (recognitionModel == 104)
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        else
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                context.getPackageName());
        // Partial results are requested because the base class runs its threshold and silence
        // logic on them.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageCodes.get(language));
        speechRecognizer.startListening(intent);
    }

    @Override
    public void stopRecognition(){
        FdLog.d(TAG, "stopRecognition");
        // cancelRecognition discards the session, while stopping asks the recognizer to deliver
        // results for the audio heard so far.
        if(speechRecognizer != null)
            speechRecognizer.stopListening();
    }
}
