package in.bravebex.common.controls;

/**
 * Last laid-out position of one item, read by draw to place frames.
 */
class GroupMenu$MenuItem {
    final GroupMenu owner;
    public float x;
    public float y;
    public Control control;

    GroupMenu$MenuItem(GroupMenu owner) {
        this.owner = owner;
    }
}
