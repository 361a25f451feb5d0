/*
 * Command for a speech recognizer: an integer command plus a Bundle of parameters keyed by the
 * PARAM_ constants. The one-argument constructor supplies an empty Bundle, so events built from a
 * command alone still carry one to read from.
 */
package com.bravebex.basevr.events;

import android.os.Bundle;

public class SpeechCommandEvent {

    public static final String PARAM_LANGUAGE = "param_language";
    public static final String PARAM_THRESHOLDSILENCE = "param_thresholdsilence";
    public static final String PARAM_THRESHOLD1SPEECHSIZE = "param_threshold1speechsize";
    public static final String PARAM_THRESHOLD2SPEECHSIZE = "param_threshold2speechsize";
    public static final String PARAM_INPUT_PROP = "param_prop";


    /**
     * Command codes returned by getCommand. SpeechRecognitionFragment posts all four.
     */
    public static final int COMMAND_INITIALIZE = 0;
    public static final int COMMAND_RELEASE = 1;
    public static final int COMMAND_START = 2;
    public static final int COMMAND_STOP = 3;

    /**
     * Input contexts sent under PARAM_INPUT_PROP. SpeechRecognitionFragment defaults to
     * PROP_SEARCH.
     */
    public static final int PROP_UNKNOWN = -100;
    public static final int PROP_VIDEO = 101;
    public static final int PROP_WEB = 102;
    public static final int PROP_SEARCH = 103;
    public static final int PROP_INPUT = 104;


    private final int command;

    private final Bundle bundle;
    
    /**
     * Delegates to the two-argument constructor with a fresh empty Bundle.
     */
    public SpeechCommandEvent(int command) {
        this(command, new Bundle());
    }

    public Bundle getBundle() {
        return bundle;
    }

    public int getCommand() {
        return command;
    }

    public SpeechCommandEvent(int command, Bundle bundle) {
        this.command = command;
        this.bundle = bundle;
    }
}
