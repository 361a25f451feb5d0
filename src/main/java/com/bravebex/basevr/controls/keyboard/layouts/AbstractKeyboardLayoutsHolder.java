/*
 * Builds a set of keyboard layout fragments stored by small integer keys, which each subclass
 * fills in initLayouts. The constructor fills the map, then raises each layout by half its height
 * plus one. After that, callers add or remove all the layouts on a FrameLayout together, give them
 * one shared key listener, and switch between them with updateState.
 */
package com.bravebex.basevr.controls.keyboard.layouts;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.fragments.keyboard.KeyboardLayoutFragment;
import com.bravebex.basevr.framework.BravebexContext;

public abstract class AbstractKeyboardLayoutsHolder {
    public static final String TAG = "AbstractKeyboardLayoutsHolder";
    protected SparseArray<KeyboardLayoutFragment> layouts;
    /**
     * The field initializer runs before the constructor body, so this already holds 10 when
     * initLayouts reads it.
     */
    protected int keyColumns = 10;
    protected BravebexContext bravebexContext;

    public AbstractKeyboardLayoutsHolder(@NonNull BravebexContext bravebexContext) {
        this.bravebexContext = bravebexContext;
        layouts = new SparseArray<>();
        // This must come before the loop below, because the loop only sees the layouts the
        // subclass has appended.
        initLayouts();
        KeyboardLayoutFragment layoutFragment;
        for(int i = 0; i < layouts.size(); i++) {
            layoutFragment = layouts.get(layouts.keyAt(i));
            layoutFragment.setPosition(0f, (layoutFragment.getHeight() / 2f) + 1f, 0f);
            layoutFragment.setVisibilityChecking(false);
        }
    }

    /**
     * Returns null for any version other than 0 or 1, so callers must check the result before
     * using it.
     */
    public static AbstractKeyboardLayoutsHolder getInstance(int keyboardVersion,
                                                            BravebexContext bravebexContext)
    {
        switch (keyboardVersion) {
            case 0:
                return new EnglishKeyboardLayoutsHolder(bravebexContext);
            case 1:
                return new ChineseKeyboardLayoutsHolder(bravebexContext);
            default:
                return null;
        }
    }

    public void addLayoutsToFragment(FrameLayout frameLayout) {
        for (int i = 0; i < layouts.size(); i++) {
            frameLayout.addControl(layouts.get(layouts.keyAt(i)));
        }
    }

    public SparseArray<KeyboardLayoutFragment> getLayouts() {
        return layouts;
    }

    public void removeLayoutsFromFragment(FrameLayout frameLayout) {
        for (int i = 0; i < layouts.size(); i++) {
            frameLayout.removeControl(layouts.get(layouts.keyAt(i)));
        }
    }

    public void setOnKeyClickListener(KeyboardLayoutFragment.OnKeyboardKeyClickListener onKeyClickListener) {
        for (int i = 0; i < layouts.size(); i++) {
            layouts.get(layouts.keyAt(i)).setOnKeyClickListener(onKeyClickListener);
        }
    }

    public void setVisible(boolean visibility) {
        for (int i = 0; i < layouts.size(); i++) {
            layouts.get(layouts.keyAt(i)).setVisible(visibility);
        }
    }

    /**
     * Keys are compared, not indices. With keys 0 and 2, updateState(2) shows the second stored
     * layout and hides the first. A state that matches no key hides every layout.
     */
    public void updateState(int newState) {
        for (int i = 0; i < layouts.size(); i++) {
            layouts.get(layouts.keyAt(i)).setVisible(newState == layouts.keyAt(i));
        }
    }

    protected abstract void initLayouts();
}
