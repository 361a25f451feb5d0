/*
 * Concrete input service that registers an English and a Chinese keyboard handler and rebuilds the
 * speech handler whenever the input configuration changes.
 */
package com.bravebex.basevr.services;

import android.util.SparseArray;

import com.bravebex.basevr.events.UserInputConfigurationEvent;
import com.bravebex.basevr.services.handlers.AndroidSpeechRecognitionHandler;
import com.bravebex.basevr.services.handlers.ChineseKeyboardHandler;
import com.bravebex.basevr.services.handlers.EnglishKeyboardHandler;

public class UserInputService extends BaseUserInputService {
    @Override
    protected void fetchKeyboardHandlers() {
        // Keys are the language codes carried by CandidatesRequestEvent: 0 English, 1 Chinese.
        keyboardHandlers = new SparseArray<>();
        keyboardHandlers.append(0, new EnglishKeyboardHandler(getApplicationContext(), eventBus, threadExecutor));
        keyboardHandlers.append(1, new ChineseKeyboardHandler(getApplicationContext(), eventBus, threadExecutor));
        for (int i = 0; i < keyboardHandlers.size(); i++)
            keyboardHandlers.get(keyboardHandlers.keyAt(i)).init();
    }

    @Override
    public void onEvent(UserInputConfigurationEvent event) {
        // Whether a recognizer was active is read before release, because releaseSpeechRecognizer
        // clears the flag. stopRecognition first ends any listening session. The new handler for
        // the configured default language then recreates a recognizer only if the old handler had
        // one.
        boolean recognizerInited = false;
        if(speechRecognitionHandler != null) {
            speechRecognitionHandler.stopRecognition();
            recognizerInited = speechRecognitionHandler.isRecognizerInited();
            speechRecognitionHandler.releaseSpeechRecognizer();
        }
        speechRecognitionHandler = new AndroidSpeechRecognitionHandler(this, eventBus, event.defaultInputLanguage);
        speechRecognitionHandler.init();
        if(recognizerInited)
            speechRecognitionHandler.initSpeechRecognizer();
    }
}
