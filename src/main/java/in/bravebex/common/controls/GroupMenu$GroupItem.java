package in.bravebex.common.controls;

/**
 * One group's items. Layout moves down in Y only when direction is 1.
 */
class GroupMenu$GroupItem {
    final GroupMenu owner;
    public int direction;
    public GroupMenu$MenuItem[] items;

    GroupMenu$GroupItem(GroupMenu owner) {
        this.owner = owner;
        direction = 0;
        items = null;
    }
}
