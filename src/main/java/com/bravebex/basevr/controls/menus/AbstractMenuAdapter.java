/*
 * Declares an adapter contract for a grid menu: item count, grid shape, and creating, removing,
 * binding and unbinding item controls.
 */
package com.bravebex.basevr.controls.menus;

import com.bravebex.basevr.controls.Control;

public interface AbstractMenuAdapter<T extends Control> {
    int getCount();
    int getColumns();
    int getRows();
    T createControl(float width, float height);
    void removeControl(T item);
    void bindControl(T item, int index);
    void unbindControl(T item);
}
