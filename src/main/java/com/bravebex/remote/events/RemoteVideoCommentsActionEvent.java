/*
 * Wraps one of the three ACTION_ codes for the comments panel. The value is fixed at construction
 * and read through getAction.
 */
package com.bravebex.remote.events;

public class RemoteVideoCommentsActionEvent {
    public static final int ACTION_COMPOSE_COMMENT = 1;
    public static final int ACTION_EXPAND_COMMENTS = 2;
    public static final int ACTION_RETURN_TO_PLAYER = 3;

    private final int action;

    public RemoteVideoCommentsActionEvent(final int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
