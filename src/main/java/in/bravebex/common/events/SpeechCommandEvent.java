/*
 * Immutable event carrying one integer speech command code.
 */
package in.bravebex.common.events;

public class SpeechCommandEvent {
    public final int command;

    public SpeechCommandEvent(int command) {
        this.command = command;
    }
}
