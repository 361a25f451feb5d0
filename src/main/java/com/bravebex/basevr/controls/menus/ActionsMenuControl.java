/*
 * Places one control per adapter item along a horizontal arc centered on angle 0, bowing away from
 * the viewer along z. On invalidation the controls are recreated only if the item count changed,
 * and the menu is then resized to cellWidth times count. Each data change then binds every control
 * and sets its position and rotations.
 */
package com.bravebex.basevr.controls.menus;

import android.support.annotation.NonNull;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.framework.BravebexContext;

import java.util.ArrayList;

public class ActionsMenuControl<T extends Control> extends FrameLayout {
    /**
     * angleStep is the angle between neighbouring items and goes to Math.sin and Math.cos, so it
     * is in radians; radius is the arc's radius.
     */
    private float cellWidth = 2.5f, cellHeight = 2.5f, radius = 15f, angleStep = 0.3f;
    private ActionsMenuAdapter<T> adapter = null;

    private boolean dataSetInvalidated = false;
    private boolean dataSetChanged = false;
    private ArrayList<T> items = null;

    public interface ActionsMenuAdapter<T extends Control> {
        int getCount();
        T createControl(float cellWidth, float cellHeight);
        void removeControl(T item);
        void bindControl(T item, int index);
    }

    public ActionsMenuControl(@NonNull final BravebexContext context) {
        super(context);
    }

    public void notifyDataSetChanged() {
        dataSetChanged = true;
    }

    public void notifyDataSetInvalidated() {
        dataSetInvalidated = true;
    }

    @Override
    public void onUpdate(long updateTime) {
        super.onUpdate(updateTime);
        if (adapter == null) return;

        if (dataSetInvalidated) {
            dataSetInvalidated = false;

            final int count = adapter.getCount();

            // An unchanged count keeps the existing controls, which are only rebound.
            if (items == null || items.size() != count) {
                if (items != null) {
                    for (T item : items) {
                        adapter.removeControl(item);
                        removeControl(item);
                    }
                }

                items = new ArrayList<>();

                for (int n = 0; n < count; ++n) {
                    T item = adapter.createControl(cellWidth, cellHeight);
                    addControl(item);
                    items.add(item);
                }

                setSize(cellWidth * count, cellHeight);
            }

            // With no items, no layout pass runs.
            dataSetChanged = adapter.getCount() > 0;

        }

        if (dataSetChanged) {
            final float centerX = getWidth() / 2;
            final float centerY = getHeight() / 2;
            final int count = adapter.getCount();
            // items are laid out on an arc of the given radius, centered around angle 0
            float angle = -(angleStep * (count - 1)) / 2f;
            int i = 0;

            dataSetChanged = false;

            if (count > 0) {
                for (T item : items) {
                    final double sin = Math.sin(angle);
                    // The x offset is radius * sin(angle) and depth is radius * cos(angle) -
                    // radius, so the middle item sits at depth 0 and outer items move to negative
                    // z.
                    final double z = radius * sin;
                    final double cos = Math.cos(angle);
                    final float x = centerX + (float) z;
                    final float y = centerY;
                    final float scale = radius;
                    final float z1 = (float) (scale * cos) - scale;

                    adapter.bindControl(item, i);
                    item.setPosition(x, y, z1);
                    // Each item turns about Y by its own angle and about X by one shared fixed
                    // tilt.
                    item.setPostRotateY(angle);
                    item.setPostRotateX(-0.3141592653589793);
                    item.setAlpha(1f);

                    angle += angleStep;
                    ++i;
                }
            }

        }
    }

    public void setAdapter(ActionsMenuAdapter<T> adapter) {
        if (this.adapter != adapter) {
            dataSetInvalidated = true;
        }
        this.adapter = adapter;
    }

    /**
     * New sizes reach controls only when they are recreated, which happens when the item count
     * differs from the current set.
     */
    public void setCellSize(float x, float y) {
        cellHeight = y;
        cellWidth = x;

        dataSetInvalidated = true;
    }
}
