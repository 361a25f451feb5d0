/*
 * Supplies GroupMenu's group count, each group's size and item controls, and receives those
 * controls.
 */
package in.bravebex.common.controls;

public interface GroupMenuAdapter {
	int getGroupCount();
	int getGroupSize(int i);
	Control getControl(int groupIndex, int itemIndex);
	void addControl(Control control);
}
