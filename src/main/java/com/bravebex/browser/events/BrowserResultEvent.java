/*
 * Immutable message pairing a numeric result command with optional text; the one-argument
 * constructor leaves text null, so readers must allow for a missing text.
 */
package com.bravebex.browser.events;

public class BrowserResultEvent {
    public static final int RESULT_OPEN_URL = 1;
    public static final int RESULT_INPUT_OPEN = 2;

    public final int command;
    public final String text;

    public BrowserResultEvent(int commandId, String text) {
        command = commandId;
        this.text = text;
    }

    public BrowserResultEvent(int commandId) {
        command = commandId;
        text = null;
    }
}
