/*
 * Contract for a container that can insert, add, remove and count controls.
 */
package in.bravebex.common.controls;

public interface MenuAdapter {
	void insertControl(Control control, int i);
	void addControl(Control control);
	void removeControl(Control control);
	int getCount();
	Control getControl();
}
