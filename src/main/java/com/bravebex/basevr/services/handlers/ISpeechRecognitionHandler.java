/*
 * Calls a speech handler exposes: setup, teardown, recognizer creation and release, and starting,
 * stopping or cancelling recognition.
 */
package com.bravebex.basevr.services.handlers;

import com.bravebex.basevr.events.SpeechCommandEvent;

public interface ISpeechRecognitionHandler {
    void init();

    void dismiss();

    void initSpeechRecognizer();

    void releaseSpeechRecognizer();

    void cancelRecognition();

    void startRecognition(SpeechCommandEvent event);

    void stopRecognition();
}
