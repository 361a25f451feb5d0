/*
 * Immutable command message for view operations, picked by one of the COMMAND_ constants and
 * carrying an optional tag and a visibility value. Constructors without a visibility argument set
 * it to 0, and the constructor taking a View leaves the tag null.
 */
package com.bravebex.browser.events;

import android.view.View;

public class ViewEvent {
    public static final int COMMAND_ADD_WEBVIEW = 1;
    public static final int COMMAND_REMOVE = 2;
    public static final int COMMAND_FIND_BY_TAG = 3;
    public static final int COMMAND_SET_VISIBILITY = 4;

    public final int command;
    public final String tag;
    public final int visibility;

    public ViewEvent(int commandId, View view) {
        command = commandId;
        tag = null;
        this.visibility = 0;
    }

    public ViewEvent(int commandId, String tag, int visibility) {
        command = commandId;
        this.visibility = visibility;
        this.tag = tag;
    }

    public ViewEvent(int commandId, String tag) {
        command = commandId;
        this.visibility = 0;
        this.tag = tag;
    }
}
