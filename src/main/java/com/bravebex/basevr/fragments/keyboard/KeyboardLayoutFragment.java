/*
 * Lays out keyboard keys as a grid of sprite controls centred on the fragment's origin and
 * forwards key clicks to a listener as KeyItems. setItems and the size and spacing setters have to
 * run before init. init creates one control per item, fills the grid row by row and gives each
 * control its array index as uid, and click maps that uid back to the item. setEnabled gates
 * clicks, focus and focus scaling, and updateKey swaps the sprite of every key matching a string.
 */
package com.bravebex.basevr.fragments.keyboard;

import android.support.annotation.NonNull;

import com.bravebex.basevr.components.KeyItem;
import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.SpriteControl;
import com.bravebex.basevr.framework.BravebexContext;

public class KeyboardLayoutFragment extends FrameLayout implements OnControlClick {
    private KeyItem[] keyItems = null;
    /**
     * Runs parallel to keyItems: the control at each index shows the item at the same index.
     */
    private SpriteControl[] keyControls = null;
    private int columns = 0;
    private int rows = 0;
    private float itemWidth = 1.5f;
    private float itemHeight = 1.5f;
    private float spaceHorizontal = 0.5f;
    private float spaceVertical = 0.5f;
    private boolean keyboardEnabled = true;
    private OnKeyboardKeyClickListener keyClickListener = null;

    public KeyboardLayoutFragment(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    public interface OnKeyboardKeyClickListener {
        void onKeyClicked(final KeyItem item);
    }

    @Override
    public void click(final Control control) {
        if (keyClickListener != null && keyboardEnabled) {
            // The uid was set to the item's array index in init, so it selects the item that was
            // clicked.
            keyClickListener.onKeyClicked(keyItems[(int) control.getUid()]);
        }
    }

    @Override
    public void init() {
        super.init();

        // The step is one key plus one gap; with the defaults it is 1.5 + 0.5 = 2.
        final float stepX = itemWidth + spaceHorizontal;
        final float stepY = itemHeight + spaceVertical;

        // Starts half the grid span from the centre; with 10 columns and a step of 2, dx = -(9 *
        // 2) / 2 = -9, so the key centres run from -9 to 9.
        float dx = -((columns - 1) * stepX) / 2f;
        float dy = -((rows - 1) * stepY) / 2f;
        float currentX = dx;
        float currentY = dy;

        // keyItems.length is read here, so init needs setItems to have been called first.
        keyControls = new SpriteControl[keyItems.length];

        final OnControlFocus onFocusListener = new OnControlFocus() {
            @Override
            public void onControlFocused(final Control control) {
                // Focused keys grow to 1.4 times their size only while the keyboard is enabled.
                control.setTargetScale(keyboardEnabled ? 1.4f : 1f);
            }

            @Override
            public void onControlUnfocused(final Control control) {
                control.setTargetScale(1f);
            }
        };

        int column = 0;
        int uid = 0;
        for (final KeyItem keyItem : keyItems) {
            final SpriteControl keyButtonControl = new SpriteControl();

            keyButtonControl.setOnFocusListener(onFocusListener);
            keyButtonControl.setSprite(keyItem.sprite);
            keyButtonControl.setUid(uid);
            keyButtonControl.setOnClickListener(KeyboardLayoutFragment.this);
            keyButtonControl.setForcedFocus(true);
            keyButtonControl.setFocusEventsMode(1);

            keyButtonControl.setPivot(0.5f, 0.5f);
            keyButtonControl.setPosition(currentX, currentY, 0f);
            keyButtonControl.setSize(itemWidth, itemHeight);
            addControl(keyButtonControl);

            keyControls[uid] = keyButtonControl;

            column++;
            uid++;
            // At the end of a row, x goes back to the first column and y moves by one step;
            // continue skips the x advance so the next row starts at dx.
            if(column >= columns) {
                column = 0;
                currentX = dx;
                currentY += stepY;
                continue;
            }
            currentX += stepX;
        }
    }

    /**
     * Before init keyControls is null, so only the flag changes; click checks the same flag as
     * well.
     */
    public void setEnabled(final boolean enabled) {
        if (keyboardEnabled != enabled) {
            keyboardEnabled = enabled;
            if (keyControls != null) {
                for (final Control control : keyControls) {
                    control.setClickable(enabled);
                    control.setFocusable(enabled);
                }
            }
        }
    }

    public void setItemHeight(final float itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setItemWidth(final float itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItems(final KeyItem[] items, final int columns) {
        keyItems = items;
        this.columns = columns;
        // The row count rounds up; 26 items in 10 columns give 2 + 1 = 3 rows. A columns value of
        // 0 throws an ArithmeticException.
        rows = items.length / columns + ((items.length % columns == 0) ? 0 : 1);
    }

    public void setOnKeyClickListener(final OnKeyboardKeyClickListener keyClickListener) {
        setClickable(true);
        this.keyClickListener = keyClickListener;
    }

    public void setSpaceHorizontal(final float spaceHorizontal) {
        this.spaceHorizontal = spaceHorizontal;
    }

    public void setSpaceVertical(final float spaceVertical) {
        this.spaceVertical = spaceVertical;
    }

    /**
     * i follows the same index as keyControls, and every item whose key matches is updated, both
     * in the item and in its control. Before init nothing changes, not even the item's sprite.
     */
    public void updateKey(final String key, final Sprite sprite) {
        if (keyControls != null) {
            int i = 0;
            for (final KeyItem keyItem : keyItems) {
                if(key.equals(keyItem.key)) {
                    final SpriteControl control = keyControls[i];
                    keyItem.sprite = sprite;
                    control.setSprite(sprite);
                }
                i++;
            }
        }
    }
}
