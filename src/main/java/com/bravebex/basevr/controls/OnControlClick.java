/*
 * Callback that receives the control that was clicked.
 */
package com.bravebex.basevr.controls;

public interface OnControlClick {
    void click(Control control);
}
