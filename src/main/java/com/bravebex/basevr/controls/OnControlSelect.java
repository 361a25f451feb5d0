/*
 * Callback that receives the control that was selected.
 */
package com.bravebex.basevr.controls;

public interface OnControlSelect {
    void selected(Control control);
}
