/*
 * Feeds a one-column page menu with lock mode rows. update swaps in the item list and the active
 * mode. createControl builds a row holder, and bindControl fills it with a title and sprites and
 * attaches focus and click listeners. showControl and hideControl only move the row and change its
 * alpha; unbindControl hides it. The activeMode field is shared by every row's listeners, which
 * read it when an event fires, so a click on one row changes how the other rows react to later
 * focus changes.
 */
package com.bravebex.remote.adapters;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.SpriteControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.menus.AbstractPageMenuControl;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.remote.fragments.LockModeFragment;

import java.util.ArrayList;
import java.util.List;

public class LockMenuAdapter implements AbstractPageMenuControl.AbstractPageMenuAdapter<LockMenuAdapter.LockItemHolder> {
    public interface OnLockItemClickListener {
        void onClick(LockModeFragment.LockMode finalMode, int position);
    }

    /**
     * update stores the caller's list itself rather than a copy, so later changes to that list
     * show up in getCount and bindControl.
     */
    private List<LockModeFragment.LockModeItem> lockItems = new ArrayList<>();
    private BravebexContext context;
    /**
     * Null until update or a click sets it. Items are matched against it by reference with !=, not
     * equals.
     */
    private LockModeFragment.LockMode activeMode = null;
    private OnLockItemClickListener clickListener;

    public LockMenuAdapter(@NonNull BravebexContext context, OnLockItemClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getColumns() {
        return 1;
    }

    @Override
    public int getCount() {
        return lockItems.size();
    }

    @Override
    public int getRows() {
        // With one column, each item takes its own row, so rows equal the item count.
        return lockItems.size();
    }

    /**
     * Nothing here rebinds controls. Rows already bound keep their current sprites and colours
     * until they are bound again, though their listeners use the new active mode from the next
     * event on.
     */
    public void update(List<LockModeFragment.LockModeItem> lockModeItems, LockModeFragment.LockMode currentActive) {
        lockItems = lockModeItems;
        FdLog.d("currentActive", "update currentActive: " + currentActive);
        activeMode = currentActive;
    }

    @Override
    public void bindControl(final LockItemHolder control, final int position, int rowPosition) {
        final LockModeFragment.LockModeItem data = lockItems.get(position);
        control.titleControl.setText(data.title);

        // Each sprite is looked up only when its name is non-empty. Otherwise the holder field
        // keeps what it held before, which is null on a fresh holder.
        if (!TextUtils.isEmpty(data.spriteActive)) {
            control.activeSprite = context.getResourcesManager().getSprite(data.spriteActive);
        }

        if (!TextUtils.isEmpty(data.spriteHover)) {
            control.hoverSprite = context.getResourcesManager().getSprite(data.spriteHover);
        }

        if (!TextUtils.isEmpty(data.spriteNormal)) {
            control.normalSprite = context.getResourcesManager().getSprite(data.spriteNormal);
        }

        // Sets the resting look on bind. An inactive row starts with the same text colour its
        // focus handler uses, while losing focus switches it to the unfocused white set in init.
        // The active row uses the active sprite and colour in every state.
        if(data.mode != activeMode){
            control.spriteControl.setSprite(control.normalSprite);
            control.titleControl.setTextColor(0xFFF19447);
        } else {
            control.spriteControl.setSprite(control.activeSprite);
            control.titleControl.setTextColor(0xFFF78000);
        }

        control.setFocusEventsMode(1);
        control.setFocusable(true);
        // The listener captures this item's data but compares against the field at event time, so
        // it follows a mode chosen on another row.
        control.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(Control focusedControl) {
                if(data.mode != activeMode){
                    control.spriteControl.setSprite(control.hoverSprite);
                    control.titleControl.setTextColor(0xFFF19447);
                } else {
                    control.spriteControl.setSprite(control.activeSprite);
                    control.titleControl.setTextColor(0xFFF78000);
                }
            }

            @Override
            public void onControlUnfocused(Control focusedControl) {
                if(data.mode != activeMode){
                    control.spriteControl.setSprite(control.normalSprite);
                    control.titleControl.setTextColor(0xFFFFFFFF);
                } else {
                    control.spriteControl.setSprite(control.activeSprite);
                    control.titleControl.setTextColor(0xFFF78000);
                }
            }
        });
        control.setOnClickListener(new OnControlClick() {
            @Override
            public void click(Control clickedControl) {
                // activeMode is updated before the callback, so the listener and any later focus
                // event see the new mode. position is the one captured when this row was bound.
                activeMode = data.mode;
                clickListener.onClick(data.mode, position);
            }
        });
        control.setVisible(true);
    }

    @Override
    public LockItemHolder createControl(float x, float y) {
        LockItemHolder holder = new LockItemHolder(context);
        return (LockItemHolder) ControlsBuilder.setBaseProperties(holder, 0f, 0, 0, 0.5f, 0.5f, x, y);
    }

    @Override
    public void hideControl(LockItemHolder control, int position, float rotationAngle, float rotationFlags, int rowPosition) {
        // Only the alpha changes. The control stays marked visible and keeps its listeners;
        // unbindControl is what clears visibility.
        control.setAlpha(0);
    }

    @Override
    public void showControl(LockItemHolder control, int position, float rotationAngle, float rotationFlags, int rowPosition) {
        // The menu passes the position values, and depth is fixed at zero.
        control.setPosition(rotationAngle, rotationFlags, 0);
        control.setAlpha(1);
    }

    @Override
    public void removeControl(LockItemHolder control) {
    }

    @Override
    public void unbindControl(LockItemHolder control) {
        control.setVisible(false);
    }

    /**
     * A row frame with a text box on the left and a square sprite on the right. The three sprite
     * fields are public so the adapter can fill them on each bind.
     */
    public static class LockItemHolder extends FrameLayout {
        private TextboxControl titleControl;
        private SpriteControl spriteControl;
        public Sprite activeSprite;
        public Sprite normalSprite;
        public Sprite hoverSprite;

        public LockItemHolder(@NonNull BravebexContext context) {
            super(context);
        }

        /**
         * Child sizes come from the holder's width and height at init time. For example, a height
         * of 1 and a width of 4 give an image size of 0.75, a title width of 4 − 0.75 − 0.9 =
         * 2.35, and a sprite offset of 4 − 0.75 − 0.3 = 2.95.
         */
        @Override
        public void init() {
            super.init();
            final float width = getWidth();
            final float height = getHeight();
            final float halfHeight = height / 2;
            final float imageControlSize = height * 0.75f;
            titleControl = new TextboxControl();
            ControlsBuilder.setBaseProperties(
                    titleControl
                    , 0.3f
                    , halfHeight
                    , 0
                    , 0
                    , 0.5f
                    , width - imageControlSize - 0.90000004f
                    , height);
            titleControl.setTextColor(0xFFFFFFFF);
            titleControl.setBackgroundColor(0);
            titleControl.setPadding(1f);
            titleControl.setAlpha(1);
            addControl(titleControl);

            spriteControl = new SpriteControl();
            ControlsBuilder.setBaseProperties(spriteControl, width - imageControlSize - 0.3f, halfHeight, 0, 0, 0.5f, imageControlSize, imageControlSize);
            addControl(spriteControl);
        }

        @Override
        public Control getFocus() {
            // Returning the holder itself makes the whole row the focus target, so its focus
            // listener fires instead of a child's.
            return this;
        }
    }

}
