/*
 * Immutable event pairing a view id with text; its only constructor sets flags to zero.
 */
package in.bravebex.common.events;

public class ViewEvent {
    public final int viewId;
    public final int flags;
    public final String text;

    public ViewEvent(int viewId, String text) {
        this.viewId = viewId;
        this.flags = 0;
        this.text = text;
    }
}
