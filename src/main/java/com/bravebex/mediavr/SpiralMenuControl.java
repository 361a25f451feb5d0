/*
 * Positions menu items on a helix. Each item's depth is its distance from the selected item, and
 * that distance also sets its angle around the circle, its scale and its fade. onUpdate rebuilds
 * the item array after a new adapter and turns head tilt into a scroll target. It steps the
 * selected index whenever the target crosses half a spacing and eases a display offset toward the
 * target. layoutItems and updateSelection then place the items and the cursor from selectedIndex
 * and offset.
 */
package com.bravebex.mediavr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.ImageControl;
import com.bravebex.basevr.controls.OnControlSelect;
import com.bravebex.basevr.framework.BravebexContext;

/**
 * Lays the adapter's items along a spiral that runs into the distance. While enabled, tilting the
 * head up or down past a dead zone scrolls the selection; the cursor image sits over the selected
 * item, the selection listener hears each change and click() clicks the selected item.
 */
public class SpiralMenuControl extends FrameLayout {
    /**
     * Radius of the circle in x and y; depth comes from the distance instead.
     */
    private static final float RADIUS = 15f;
    /**
     * Tilt magnitude, in the parent's Euler units, that produces no scroll.
     */
    private static final float DEAD_ZONE = 0.20943952f;
    private static final float SPEED = 60f;
    /**
     * Depth between neighbors; half of it is the scroll needed to step one item.
     */
    private static final float ITEM_SPACING = 10f;
    /**
     * Items from one spacing behind the selection to six spacings ahead are shown, so at most
     * eight at once.
     */
    private static final float VISIBLE_MIN = -10f;
    private static final float VISIBLE_MAX = 60f;
    private static final float MIN_SCALE = 0.5f;
    private static final float START_ANGLE = (float) (Math.PI / 2);
    private static final float ANGLE_RANGE = (float) (Math.PI * 2);
    private static final float ITEM_SIZE = 10f;
    private static final float PADDING = 2f;
    /**
     * Units per second at which offset catches up with scroll.
     */
    private static final float ANIMATION_SPEED = 100f;

    private final ImageControl cursor = new ImageControl();
    private MenuAdapter adapter = null;
    private OnControlSelect selectListener = null;
    /**
     * Index-aligned with the adapter. An entry stays null until its item first enters the visible
     * range.
     */
    private Control[] items = new Control[0];
    private int selectedIndex = 0;
    /**
     * offset is the drawn shift and scroll is its target. For item i, the drawn distance is (i -
     * selectedIndex) * ITEM_SPACING + offset.
     */
    private float offset = 0f;
    private float scroll = 0f;
    private boolean enable = true;
    /**
     * Set by setAdapter so that the next onUpdate with an adapter rebuilds the items.
     */
    private boolean layoutPending = true;

    public static class Builder {
        private final BravebexContext bravebexContext;

        public Builder(@NonNull final BravebexContext bravebexContext) {
            this.bravebexContext = bravebexContext;
        }

        /** The cursor image is decoded from the drawable. */
        public SpiralMenuControl build(@DrawableRes final int cursorId) {
            final SpiralMenuControl spiral = new SpiralMenuControl(bravebexContext);
            // If the drawable cannot be decoded, the cursor is left without an image.
            final Bitmap bitmap = BitmapFactory.decodeResource(bravebexContext.getResourcesManager().getResources(), cursorId);
            if (bitmap != null) {
                spiral.cursor.setImageBitmap(bitmap);
            }
            return spiral;
        }
    }

    public SpiralMenuControl(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    @Override
    public void init() {
        super.init();
        // The cursor has a centered pivot and stays hidden until an item is selected.
        cursor.setPivot(0.5f, 0.5f);
        cursor.setVisible(false);
        addControl(cursor);
    }

    public void setAdapter(final MenuAdapter adapter) {
        this.adapter = adapter;
        layoutPending = true;
    }

    public void setOnItemSelectedListener(final OnControlSelect selectListener) {
        this.selectListener = selectListener;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(final boolean enable) {
        this.enable = enable;
    }

    /** Clicks the selected item through this menu's click listener. */
    @Override
    public void click() {
        // The listener receives the selected item as its argument, not this menu. With no items,
        // or a selected item not yet created, nothing happens.
        if (clickListener != null && selectedIndex < items.length && items[selectedIndex] != null) {
            clickListener.click(items[selectedIndex]);
        }
    }

    @Override
    public void onUpdate(final long delta) {
        super.onUpdate(delta);
        if (adapter == null) {
            return;
        }
        // A rebuild drops all old controls and resets offset and scroll. selectedIndex is clamped:
        // 7 with four items becomes 3, and 7 with no items becomes 0.
        if (layoutPending) {
            layoutPending = false;
            for (Control item : items) {
                if (item != null) {
                    removeControl(item);
                }
            }
            items = new Control[adapter.getCount()];
            selectedIndex = Math.max(0, Math.min(selectedIndex, items.length - 1));
            offset = 0;
            scroll = 0;
            layoutItems();
            // The listener is told of the selected item even if the index did not change.
            updateSelection(true);
        }
        // While disabled, both scrolling and easing stop, so a running glide freezes until the
        // menu is enabled again.
        if (!enable || items.length == 0) {
            return;
        }
        // A tilt past the dead zone scrolls, starting from zero speed at its edge. Each half
        // spacing crossed steps one item; at either end scrolling stops.
        float angle = getParent() != null ? getParent().getEulerX() : 0f;
        // A tilt 0.1 past the zone for a 16 ms frame adds 0.096 to scroll, so about 52 such frames
        // reach 5 and step back one item. A frame longer than 500 ms counts as 500.
        if (Math.abs(angle) > DEAD_ZONE) {
            angle += angle >= 0f ? -DEAD_ZONE : DEAD_ZONE;
            float s = scroll + angle * SPEED * (Math.min(500f, delta) / 1000f);
            final int before = selectedIndex;
            // Each step moves scroll back by one spacing and offset forward by the same amount, so
            // drawn distances stay continuous across the step. The loops handle a frame that
            // crosses several spacings.
            while (s < -ITEM_SPACING / 2 && selectedIndex < items.length - 1) {
                s += ITEM_SPACING;
                offset += ITEM_SPACING;
                selectedIndex++;
            }
            while (s > ITEM_SPACING / 2 && selectedIndex > 0) {
                s -= ITEM_SPACING;
                offset -= ITEM_SPACING;
                selectedIndex--;
            }
            // At the first or last item, scroll that pulls past the end is reset to 0, so the
            // items settle back to rest.
            if ((s < 0f && selectedIndex == items.length - 1) || (s > 0f && selectedIndex == 0)) {
                s = 0f;
            }
            scroll = s;
            if (before != selectedIndex) {
                updateSelection(true);
            }
        }
        // offset eases toward scroll at most ANIMATION_SPEED units per second.
        if (scroll != offset) {
            // The step never exceeds the gap, so offset lands exactly on scroll. At 16 ms per
            // frame it moves 1.6 units.
            final float step = Math.min(ANIMATION_SPEED * Math.min(500f, delta) / 1000f, Math.abs(offset - scroll));
            offset += offset < scroll ? step : -step;
            layoutItems();
            updateSelection(false);
        }
    }

    /** Items are created when they first come into the visible part of the spiral. */
    private void layoutItems() {
        float distance = -(float) selectedIndex * ITEM_SPACING + offset;
        for (int index = 0; index < items.length; index++, distance += ITEM_SPACING) {
            Control item = items[index];
            if (distance < VISIBLE_MIN || distance > VISIBLE_MAX) {
                if (item != null) {
                    item.setVisible(false);
                }
                continue;
            }
            if (item == null) {
                item = adapter.createControl();
                item.setSize(ITEM_SIZE, ITEM_SIZE);
                item.setPivot(0.5f, 0.5f);
                adapter.bindControl(item, index);
                items[index] = item;
                addControl(item);
            }
            // a is the share of the visible length: the angle sweeps the range, scale falls to
            // MIN_SCALE and alpha to 0 at its end.
            final float a = distance / VISIBLE_MAX;
            final float clamped = Math.max(0f, Math.min(1f, a));
            // At distance 0 the angle is START_ANGLE, the top of the circle at (0, 15). At 30 it
            // is half a turn on, at (0, -15), with alpha 0.5 and scale 0.75. Items behind the
            // selection get a negative a, turn the other way, and keep full size and alpha.
            final float itemAngle = START_ANGLE - ANGLE_RANGE * a;
            item.setVisible(true);
            item.setPosition((float) Math.cos(itemAngle) * RADIUS, (float) Math.sin(itemAngle) * RADIUS, distance);
            item.setAlpha(1f - clamped);
            item.setScale(MIN_SCALE + (1f - MIN_SCALE) * (1f - clamped));
        }
    }

    /** Moves the cursor over the selected item; notify tells the listener of a new selection. */
    private void updateSelection(final boolean notify) {
        // If the selected item has not been created yet, the cursor is hidden.
        final Control selected = selectedIndex < items.length ? items[selectedIndex] : null;
        cursor.setVisible(selected != null);
        if (selected != null) {
            cursor.setSize(selected.getWidth() + PADDING, selected.getHeight() + PADDING);
            cursor.setScale(selected.getScale());
            cursor.setPosition(selected.getX(), selected.getY(), selected.getZ() - 0.5f);
            if (notify && selectListener != null) {
                selectListener.selected(selected);
            }
        }
    }
}
