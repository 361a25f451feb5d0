package in.bravebex.shell.main;

import in.bravebex.common.controls.TextboxControl;

import java.util.ArrayList;

/**
 * One menu column. width is the item count * 5, and the offsets move between -width (hidden) and 0
 * (shown). The defaults set first are overwritten by the arguments.
 */
class ShellMenu$GroupMenu {
    public int id;
    public float width;
    public float currentOffset;
    public float targetOffset;
    public String title;
    public ArrayList<ShellMenu$ItemMenu> items;
    public TextboxControl titleControl;

    public ShellMenu$GroupMenu(int id, String title) {
        this.id = -1;
        this.width = 0;
        this.currentOffset = 0;
        this.targetOffset = 0;
        this.title = null;
        this.items = new ArrayList<>();
        this.titleControl = null;
        this.id = id;
        this.title = title;
    }
}
