package org.telrorio.mojo.bindings.interfacecontrol;

/**
 * A helper class containing constants for the InterfaceControlMessages interface.
 */
public final class InterfaceControlMessagesConstants {

    /**
     * Message ids of the control messages.
     */
    public static final int RUN_MESSAGE_ID = -1;
    /**
     * The two ids must stay distinct, because each one selects a different control message.
     */
    public static final int RUN_OR_CLOSE_PIPE_MESSAGE_ID = -2;

    private InterfaceControlMessagesConstants() {
    }
}
