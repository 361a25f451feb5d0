/*
 * Callback pair for when a control gains or loses focus.
 */
package in.bravebex.common.controls;

public interface OnControlFocus {
	public void onControlFocused(Control control);
	public void onControlUnfocused(Control control);
}
