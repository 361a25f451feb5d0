/*
 * Immutable holder for one installed app found by ApplicationManager: package name, icon and
 * display label, fixed at construction.
 */
package in.bravebex.market.components;

import android.graphics.drawable.Drawable;

public class ApplicationManager$AppItem {
    final public String packageName;
    final public Drawable icon;
    final public String label;

    public ApplicationManager$AppItem(final String packageName, final Drawable icon, final String label) {
        this.packageName = packageName;
        this.icon = icon;
        this.label = label;
    }
}
