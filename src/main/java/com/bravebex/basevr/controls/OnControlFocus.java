/*
 * Callbacks for a control gaining and losing focus.
 */
package com.bravebex.basevr.controls;

public interface OnControlFocus {
    void onControlFocused(Control control);
    void onControlUnfocused(Control control);
}
