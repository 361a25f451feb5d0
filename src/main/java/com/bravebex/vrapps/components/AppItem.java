/*
 * Holds one application row for the VR apps lists. Package name, icon and title are fixed when the
 * item is built. The added flag is the only state that can change afterwards, through setAdded.
 */
package com.bravebex.vrapps.components;

import android.graphics.drawable.Drawable;

/**
 * One installed application: package, icon, label and whether the user added it to the VR apps.
 */
public class AppItem {
    private final String packageName;
    private final Drawable icon;
    private final String title;
    private boolean added;

    public AppItem(final String packageName, final Drawable icon, final String title, final boolean added) {
        this.packageName = packageName;
        this.icon = icon;
        this.title = title;
        this.added = added;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(final boolean added) {
        this.added = added;
    }
}
