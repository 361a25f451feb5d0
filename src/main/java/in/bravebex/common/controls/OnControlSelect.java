/*
 * Single callback that receives the control that was selected.
 */
package in.bravebex.common.controls;

public interface OnControlSelect {
	public void onControlSelected(Control control);
}
