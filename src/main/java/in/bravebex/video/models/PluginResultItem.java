/*
 * Holds one listing or search result. Folder entries open a nested category listing, and other
 * entries are played from url, or from path when url is empty.
 */
package in.bravebex.video.models;

import android.content.ContentValues;
import android.graphics.Bitmap;

public class PluginResultItem {
    public boolean folder;
    public String category;
    public String title;
    public Bitmap preview;
    public ContentValues values;
    public String url;
    public String path;

    public PluginResultItem() {
        folder = false;
        category = null;
        title = null;
        preview = null;
        values = null;
        url = null;
        path = null;
    }
}
