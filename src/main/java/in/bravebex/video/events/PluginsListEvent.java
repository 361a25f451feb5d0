/*
 * Pairs an event code with a list of plugin items, both fixed at construction.
 */
package in.bravebex.video.events;

import in.bravebex.video.models.PluginItem;

import java.util.ArrayList;

public class PluginsListEvent {
    public final int type;
    public final ArrayList<PluginItem> items;

    public PluginsListEvent(int type, ArrayList<PluginItem> items) {
        this.type = type;
        this.items = items;
    }
}
