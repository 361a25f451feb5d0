/*
 * Carries a request code with at most one payload (a keyword, a parameter Bundle or a result
 * item), leaving the rest null. In the scenes shown, code 1 carries a plugin uid, code 3 a
 * parameter Bundle, code 4 a result item, and code 0 no payload.
 */
package in.bravebex.video.events;

import android.os.Bundle;

import in.bravebex.video.models.PluginResultItem;

public class PluginsRequestEvent {
    public final int type;
    public final String keyword;
    public final Bundle params;
    public final PluginResultItem item;

    public PluginsRequestEvent(int type) {
        this.type = type;
        this.keyword = null;
        this.params = null;
        this.item = null;
    }

    public PluginsRequestEvent(int type, String keyword) {
        this.type = type;
        this.keyword = keyword;
        this.params = null;
        this.item = null;
    }

    public PluginsRequestEvent(int type, Bundle params) {
        this.type = type;
        this.keyword = null;
        this.params = params;
        this.item = null;
    }

    public PluginsRequestEvent(int type, PluginResultItem item) {
        this.type = type;
        this.keyword = null;
        this.params = null;
        this.item = item;
    }
}
