/*
 * Shows a dialog that lists the streams of a video by quality in a paged grid of 3 columns by 4
 * rows, and reports the chosen one. setStreams must run before the adapter is used, since getCount
 * and bindControl read the list directly; the stream at the given index gets the selected
 * background. A click passes the index to the optional listener and always dismisses the dialog.
 * Cells slide and fade in and out with delays staggered by row and column. A shared focus listener
 * marks the focused cell as pressed.
 */
package com.bravebex.remote.scenes;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.controls.menus.AbstractPageMenuControl;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.MessageScene;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.basevr.framework.animation.Animation;
import com.bravebex.remote.services.data.VideoItem;
import com.bravebex.video.R;

import java.util.List;

public class StreamsMenuScene extends MessageScene {
    private List<VideoItem> streams = null;
    private OnStreamMenuListener listener = null;
    /**
     * Position whose cell gets the selected background; no range check is made.
     */
    private int selectedIndex;

    private final LayoutInflater inflater = LayoutInflater.from(getResourcesManager().getContext());
    /**
     * One listener for every cell; it changes the pressed state and redraws only when the state
     * actually changes.
     */
    private final OnControlFocus focusListener = new OnControlFocus() {
        @Override
        public void onControlFocused(final Control control) {
            if (control instanceof ViewControl) {
                ViewControl itemControl = (ViewControl) control;
                if (!itemControl.isPressed()) {
                    itemControl.setPressed(true);
                    itemControl.invalidateView();
                }
            }
        }

        @Override
        public void onControlUnfocused(final Control control) {
            if (control instanceof ViewControl) {
                ViewControl itemControl = (ViewControl) control;
                if (itemControl.isPressed()) {
                    itemControl.setPressed(false);
                    itemControl.invalidateView();
                }
            }
        }
    };

    public StreamsMenuScene(@NonNull final BravebexContext context) {
        super(context);
    }

    /**
     * Each call returns a new adapter; a page holds 3 × 4 = 12 cells.
     */
    private AbstractPageMenuControl.AbstractPageMenuAdapter<ViewControl> createAdapter() {
        return new AbstractPageMenuControl.AbstractPageMenuAdapter<ViewControl>() {

            @Override
            public int getColumns() {
                return 3;
            }

            @Override
            public int getRows() {
                return 4;
            }

            @Override
            public int getCount() {
                // Throws if setStreams has not supplied a list yet.
                return streams.size();
            }

            @Override
            public ViewControl createControl(float width, float height) {
                final ViewControl control = new ViewControl(getBravebexContext());
                control.setAlpha(0.0f);
                control.setFixedSize(width, height);
                control.setPivot(0.5f, 0.5f);
                control.setView(inflater.inflate(R.layout.format_item, null));
                control.setOnFocusListener(focusListener);

                return control;
            }

            @Override
            public void bindControl(final ViewControl control, final int position, int page) {
                final VideoItem item = streams.get(position);
                final TextView label = (TextView) control.findViewById(R.id.title);
                label.setText(item.getQuality());
                // Highlights the cell whose position equals the index passed to setStreams.
                label.setBackgroundResource(selectedIndex == position ? R.drawable.format_item_background_selected : R.drawable.format_item_background);
                control.setOnClickListener(new OnControlClick() {
                    @Override
                    public void click(final Control control) {
                        // The captured position is the index passed to the listener.
                        onItemClicked(position);
                    }
                });

                control.invalidateView();
                control.setVisible(true);
            }

            @Override
            public void removeControl(final ViewControl control) {
            }

            @Override
            public void unbindControl(final ViewControl control) {
                final TextView label = (TextView) control.findViewById(R.id.title);
                label.setText("");
                control.invalidateView();
                control.setVisible(false);
            }

            @Override
            public void showControl(final ViewControl control, final int index,
                                    final float x, final float y, final int offset) {
                final int columns = getColumns();
                // Row and column come from the index; for example index 7 with 3 columns is row 2,
                // column 1.
                final int row = index / columns;
                final int column = index % columns;
                final float endX = x;
                // The cell starts 3 × offset away along x and slides to its place; with offset 1
                // it moves from x + 3 to x.
                final float startX = x + 3.0f * offset;

                control.setAlpha(0.0f);
                control.setPosition(startX, y, 0.0f);
                Animation animation;
                animation = new Animation() {
                    @Override
                    public void onAnimate(final Entity entity, final float interpolatedTime) {
                        entity.setAlpha(Utilities.interpolate(interpolatedTime, 0.0f, 1.0f, 0.0f, 1.0f));
                        entity.setX(Utilities.interpolate(interpolatedTime, 0.0f, 1.0f, startX, endX));
                    }

                    @Override
                    public void onStart(final Entity entity) {
                        entity.setX(startX);
                    }

                    @Override
                    public void onStop(final Entity entity) {

                    }

                    @Override
                    public void onCancelled(final Entity entity) {

                    }

                    @Override
                    public long getStartDelay() {
                        // Staggers cells in reading order; for example row 2, column 1 waits 250 +
                        // 100 + 25 = 375 ms.
                        return 250L + row * 50L + column * 25L;
                    }

                    @Override
                    public long getDuration() {
                        return 200L;
                    }

                    @Override
                    public int getLoops() {
                        return 1;
                    }
                };
                // The key combines the index with this adapter's hash code. When no animation is
                // started, the cell jumps straight to its final state.
                if (getParentProvider().startAnimation(animation, control, "appitem_" + index + "_" + hashCode(), null) == null) {
                    control.setAlpha(1.0f);
                    control.setX(endX);
                }
            }

            @Override
            public void hideControl(final ViewControl control, final int index,
                                    final float x, final float y, final int offset) {
                final int columns = getColumns();
                final int row = index / columns;
                final int column = index % columns;
                // Slides the opposite way from showControl; with offset 1 the cell moves from x to
                // x - 3.
                final float endX = x - 3.0f * offset;
                final float startX = x;

                Animation animation;
                animation = new Animation() {
                    @Override
                    public void onAnimate(final Entity entity, final float interpolatedTime) {
                        entity.setAlpha(Utilities.interpolate(interpolatedTime, 0.0f, 1.0f, 1.0f, 0.0f));
                        entity.setX(Utilities.interpolate(interpolatedTime, 0.0f, 1.0f, startX, endX));
                    }

                    @Override
                    public void onStart(final Entity entity) {
                        entity.setX(startX);
                        entity.setAlpha(1.0f);
                    }

                    @Override
                    public void onStop(final Entity entity) {
                        // Content is cleared only after the fade-out ends, so the cell does not go
                        // blank while still visible.
                        unbindControl((ViewControl) entity);
                    }

                    @Override
                    public void onCancelled(final Entity entity) {

                    }

                    @Override
                    public long getStartDelay() {
                        // Unlike showing, there is no base delay, so hiding starts at once for row
                        // 0, column 0.
                        return row * 50L + column * 25L;
                    }

                    @Override
                    public long getDuration() {
                        return 200L;
                    }

                    @Override
                    public int getLoops() {
                        return 1;
                    }
                };
                // When no animation is started, the cell is hidden and unbound immediately so it
                // still ends cleared.
                if (getParentProvider().startAnimation(animation, control, "appitem_" + index + "_" + hashCode(), null) == null) {
                    control.setAlpha(0.0f);
                    control.setX(endX);
                    unbindControl(control);
                }
            }
        };
    }

    /**
     * The listener is optional, but the dialog is dismissed either way.
     */
    private void onItemClicked(final int index) {
        if (listener != null) {
            listener.onStreamSelected(index);
        }
        dismiss();
    }

    @Override
    public void fillPage(final FrameLayout dialog) {
        super.fillPage(dialog);

        final float width = dialog.getWidth();
        dialog.getHeight();

        TextboxControl menuTitle = new TextboxControl();
        ControlsBuilder.setBaseProperties(menuTitle, width / 2, 0.5f, 0, 0.5f, 0, width, 1.5f);
        menuTitle.setGravityCenter();
        menuTitle.setTextColor(Color.WHITE);
        menuTitle.setBackgroundColor(Color.TRANSPARENT);
        menuTitle.setText(getString(R.string.video_title_streams_menu));
        dialog.addControl(menuTitle);

        AbstractPageMenuControl pageMenuControl = new AbstractPageMenuControl(getBravebexContext());
        ControlsBuilder.setBaseProperties(pageMenuControl, width / 2, 3.0f, 0, 0.5f, 0, width, 9.6f);
        // Three cells share the width minus 3 units; for example a width of 15 gives cells 4 units
        // wide.
        pageMenuControl.setCellSize((width - 3.0f) / 3.0f, 2.4f);
        pageMenuControl.setItemPadding(0.5f);
        pageMenuControl.setAdapter(createAdapter());
        dialog.addControl(pageMenuControl);
    }

    public void setListener(final OnStreamMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given list rather than a copy; call before the dialog builds its page, since
     * binding reads both fields.
     */
    public void setStreams(final List<VideoItem> streams, final int index) {
        this.selectedIndex = index;
        this.streams = streams;
    }

    public interface OnStreamMenuListener {
        void onStreamSelected(int index);
    }

}
