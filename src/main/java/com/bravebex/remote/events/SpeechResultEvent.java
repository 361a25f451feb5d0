/*
 * Carries recognised speech text with a flag telling listeners whether recognition has finished
 * for that text.
 */
package com.bravebex.remote.events;

public class SpeechResultEvent {
    protected final String text;
    protected final boolean finished;

    public SpeechResultEvent(final boolean isFinished, final String text) {
        this.finished = isFinished;
        this.text = text;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getText() {
        return text;
    }
}
