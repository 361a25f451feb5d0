/*
 * createControl makes an empty control and bindControl fills it for one position.
 * SpiralMenuControl calls both once per item, when the item first shows.
 */
package com.bravebex.mediavr;

import com.bravebex.basevr.controls.Control;

/**
 * Supplies the items of a SpiralMenuControl: their count, the item data, a new control for an item
 * and the binding of an item to its control.
 */
public interface MenuAdapter {
    int getCount();

    Object getItem(int position);

    void bindControl(Control control, int position);

    Control createControl();
}
