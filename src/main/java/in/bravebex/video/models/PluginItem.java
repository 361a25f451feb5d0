/*
 * Holds one plugin's metadata, with every field null until set. PluginScene opens its first page
 * from defaultPage ("list", "search" or "categories"), and PluginPlayerScene picks its starting
 * view mode from videoTypes.
 */
package in.bravebex.video.models;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.Arrays;

public class PluginItem {
    public String uid;
    public String title;
    public String description;
    public Bitmap icon;
    public String defaultPage;
    public String[] videoTypes;

    public PluginItem() {
        uid = null;
        title = null;
        description = null;
        icon = null;
        defaultPage = null;
        videoTypes = null;
    }

    @Override
    public String toString() {
        // Output starts with the hash code, as in "PluginItem 1234 uid: a title: b"; default_page
        // and video_types appear only when they are set.
        StringBuilder sb = new StringBuilder("PluginItem ").append(hashCode());
        if(!TextUtils.isEmpty(defaultPage))
            sb.append(" default_page: ").append(defaultPage);
        sb.append(" uid: ").append(uid);
        sb.append(" title: ").append(title);
        if(videoTypes != null)
            sb.append(" video_types: ").append(Arrays.toString(videoTypes));
        return sb.toString();
    }
}
