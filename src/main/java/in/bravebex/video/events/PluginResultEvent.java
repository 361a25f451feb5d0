/*
 * Carries a result event code with at most one payload, a result list or a single item, leaving
 * the other null. PluginSearchResultScene reads results on type 1, and PluginPlayerScene plays
 * item on type 1.
 */
package in.bravebex.video.events;

import in.bravebex.video.models.PluginResultItem;

import java.util.ArrayList;

public class PluginResultEvent {
    public final int type;
    public final ArrayList<PluginResultItem> results;
    public final PluginResultItem item;

    public PluginResultEvent(int type) {
        this.type = type;
        this.results = null;
        this.item = null;
    }
    public PluginResultEvent(int type, PluginResultItem item) {
        this.type = type;
        this.results = null;
        this.item = item;
    }

    public PluginResultEvent(int type, ArrayList<PluginResultItem> results) {
        this.type = type;
        this.results = results;
        this.item = null;
    }
}
