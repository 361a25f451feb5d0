/*
 * Immutable event carrying one speech result string, set at construction.
 */
package in.bravebex.common.events;

public class SpeechResultEvent {
    public final String text;

    public SpeechResultEvent(String text) {
        this.text = text;
    }
}
