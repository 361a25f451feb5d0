/*
 * Configuration event for user input: default language, default input method, per-key voice input
 * availability, and which speech recognition provider to use. The fields are final, but the
 * SparseArray contents can still be changed by any holder.
 */
package com.bravebex.basevr.events;

import android.util.SparseArray;

public class UserInputConfigurationEvent {

    public static final int SPEECH_RECOGNITION_PROVIDER_GOOGLE = 0;
    public static final int SPEECH_RECOGNITION_PROVIDER_BAIDU = 1;

    public final int defaultInputLanguage;
    public final int defaultInputMethod;
    public final SparseArray<Boolean> voiceInputAvailability;
    public final int speechRecognitionProvider;

    public UserInputConfigurationEvent(int defaultInputLanguage, int defaultInputMethod, SparseArray<Boolean>
            voiceInputAvailability, int speechRecognitionProvider) {
        this.defaultInputLanguage = defaultInputLanguage;
        this.defaultInputMethod = defaultInputMethod;
        this.voiceInputAvailability = voiceInputAvailability;
        this.speechRecognitionProvider = speechRecognitionProvider;
    }

    /**
     * Defaults are language 0, input method 1 and the Google provider, with voice input marked
     * available for keys 0 and 1. The appends run after this(), once the array exists.
     */
    public UserInputConfigurationEvent() {
        this(0, 1, new SparseArray<>(), SPEECH_RECOGNITION_PROVIDER_GOOGLE);
        voiceInputAvailability.append(0, true);
        voiceInputAvailability.append(1, true);
    }
}
