/*
 * Event bundling history text, the current input and an integer language code, all in public
 * mutable fields.
 */
package com.bravebex.basevr.events;

public class CandidatesRequestEvent {
    public String history;
    public String currentInput;
    public int language;

    public CandidatesRequestEvent(String history, String currentInput, int language) {
        this.history = history;
        this.currentInput = currentInput;
        this.language = language;
    }
}
