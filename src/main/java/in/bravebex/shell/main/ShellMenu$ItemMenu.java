package in.bravebex.shell.main;

import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.controls.TextboxControl;

/**
 * One menu entry. offset is its Y distance above the column origin and is set in init2; the
 * controls stay null until then.
 */
public class ShellMenu$ItemMenu {
    public ImageControl iconControl;
    public TextboxControl labelControl;
    public int id;
    public int iconResId;
    public int labelResId;
    public float offset;

    public ShellMenu$ItemMenu(int iconResId, int labelResId, int id) {
        this.iconControl = null;
        this.labelControl = null;
        this.id = -1;
        this.iconResId = -1;
        this.labelResId = -1;
        this.offset = 0;
        this.id = id;
        this.iconResId = iconResId;
        this.labelResId = labelResId;
    }
}
