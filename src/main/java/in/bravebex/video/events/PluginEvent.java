/*
 * Carries a plugin event code and, with the two-argument constructor, the plugin it concerns;
 * otherwise item stays null.
 */
package in.bravebex.video.events;

import in.bravebex.video.models.PluginItem;

public class PluginEvent {
    public final int type;
    public final PluginItem item;

    public PluginEvent(int type) {
        this.type = type;
        this.item = null;
    }

    public PluginEvent(int type, PluginItem item) {
        this.type = type;
        this.item = item;
    }
}
