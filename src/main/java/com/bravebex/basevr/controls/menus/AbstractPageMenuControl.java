/*
 * Shows one page of adapter items in a centered columns-by-rows grid and switches pages through
 * two control sets. onUpdate rebuilds both sets on invalidation. On each data change it calls
 * hideControl for every control tagged as shown, swaps the sets, then binds, places and calls
 * showControl on the other set from mIndex, passing scrollDirection so the adapter can tell
 * forward from backward. Cell size is derived from the menu size unless set manually, and any size
 * change invalidates the sets. Touch input goes first to a swipe detector whose listener is handed
 * over in init.
 */
package com.bravebex.basevr.controls.menus;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlTouch;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.TouchInfo;
import com.bravebex.basevr.framework.gestures.TouchpadSwipeDetector;
import com.bravebex.basevr.utils.FdLog;

import java.util.ArrayList;

public class AbstractPageMenuControl<T extends Control> extends FrameLayout implements OnControlTouch {
    public static final String TAG = "AbstractPageMenuControl";
    /**
     * When false, cell size follows the menu size and grid shape through checkVisibility.
     */
    private boolean cellSizeManual = false;
    private float cellWidth = 0f;
    private float cellHeight = 0f;
    private float itemPadding = 0.5f;
    protected int mIndex = 0;
    /**
     * 1 after a move to a higher index, -1 after a move to a lower one; passed to both show and
     * hide.
     */
    protected int scrollDirection = 1;

    protected ArrayList<T> items = null;
    /**
     * Spare set the same size as items; the two lists swap on every page change, so outgoing and
     * incoming pages use separate controls.
     */
    protected ArrayList<T> oldItems = null;

    protected AbstractPageMenuAdapter<T> adapter = null;

    protected boolean datasetInvalidated = false;
    protected boolean datasetChanged = false;

    private TouchpadSwipeDetector swipeDetector;

    private TouchpadSwipeDetector.TouchpadSwipeListener swipeListener;

    public interface AbstractPageMenuAdapter<T extends Control> {
        int getCount();
        int getColumns();
        int getRows();
        T createControl(float width, float height);
        void removeControl(T item);
        void bindControl(T item, int index, int position);
        void unbindControl(T item);
        void showControl(T item, int index, float x, float y, int scrollDirection);
        void hideControl(T item, int index, float x, float y, int scrollDirection);
    }

    public AbstractPageMenuControl(@NonNull final BravebexContext context) {
        super(context);
    }

    /**
     * Any new cell size discards all controls, because they are created at a fixed size.
     */
    private void applyCellSize(float x, float y) {
        cellHeight = y;
        cellWidth = x;

        datasetInvalidated = true;
    }

    private void checkVisibility() {
        if (!cellSizeManual && adapter != null) {
            // Example: height 6, 2 rows and padding 0.5 give cells 6 / 2 - 0.5 = 2.5 high.
            final float itemHeight = getHeight() / adapter.getRows() - itemPadding;
            final float itemWidth = getWidth() / adapter.getColumns() - itemPadding;
            applyCellSize(itemWidth, itemHeight);
        }
    }

    public float getCellHeight() {
        return cellHeight;
    }

    public float getCellWidth() {
        return cellWidth;
    }

    @Override
    public Control getFocus() {
        // With autoclick off the menu keeps focus itself; otherwise the base class decides.
        return !getSceneManager().isAutoclickEnabled() ? this : super.getFocus();
    }

    public int getIndex() {
        return mIndex;
    }

    public int getPageIndex() {
        final int pageSize = getVisibleItems();
        // Rounds up: with 4 per page, mIndex 4 gives page 1 and mIndex 5 gives page 2.
        return (mIndex + pageSize - 1) / pageSize;
    }

    public int getPagesCount() {
        final int pageSize = getVisibleItems();
        // Rounds up: 10 items at 4 per page make 3 pages.
        return  (adapter.getCount() + pageSize - 1) / pageSize;
    }

    public int getVisibleItems() {
        // At least 1, so the page arithmetic never divides by zero.
        return Math.max(1, adapter.getColumns() * adapter.getRows());
    }

    @Override
    public void init() {
        super.init();
        swipeDetector = new TouchpadSwipeDetector();
        // The detector gets whatever listener is stored at this moment; setSwipeListener only
        // stores the field, so it must be called before init to reach the detector.
        swipeDetector.setSwipeListener(swipeListener);

        checkVisibility();
    }

    public void notifyDataSetChanged() {
        datasetChanged = true;
    }

    public void notifyDataSetInvalidated() {
        datasetInvalidated = true;
    }

    @Override
    public boolean onTouchEvent(@NonNull final TouchInfo touchInfo, @Nullable final Control hitItem) {
        FdLog.d(TAG, touchInfo.toString());

        // A swipe consumed by the detector is not passed on to the base class.
        return swipeDetector.onTouchEvent(touchInfo, hitItem) || super.onTouchEvent(touchInfo, hitItem);
    }

    @Override
    public void onUpdate(long updateTime) {
        super.onUpdate(updateTime);

        if (adapter == null) return;

        if (datasetInvalidated) {
            datasetInvalidated = false;

            if (items != null) {
                for (T item : items) {
                    adapter.removeControl(item);
                    removeControl(item);
                }
            }

            if (oldItems != null) {
                for (T item : oldItems) {
                    adapter.removeControl(item);
                    removeControl(item);
                }
            }

            // Two controls are made per cell, one for each set, both starting fully transparent.
            final int itemCount = adapter.getColumns() * adapter.getRows();

            items = new ArrayList<>();
            oldItems = new ArrayList<>();

            for (int n = 0; n < itemCount; ++n) {
                final T item = adapter.createControl(cellWidth, cellHeight);
                item.setAlpha(0f);
                items.add(item);
                addControl(item);
                final T oldItem = adapter.createControl(cellWidth, cellHeight);
                oldItem.setAlpha(0f);
                addControl(oldItem);
                oldItems.add(oldItem);
            }

            // With no data there is nothing to lay out, so no page pass runs.
            datasetChanged = adapter.getCount() > 0;
        }

        if (datasetChanged) {
            final float totalSizeX = cellWidth + itemPadding;
            final float totalSizeY = cellHeight + itemPadding;
            final int columns = adapter.getColumns();
            final int rows = adapter.getRows();
            // Centers the grid. Example: width 10, 2 columns, cell width 4.5 and padding 0.5 give
            // totalSizeX 5, startX 0 and cell centers at 2.5 and 7.5.
            final float startX = (getWidth() - columns * totalSizeX) / 2f;
            final float startY = (getHeight() - rows * totalSizeY) / 2f;
            int i = 0;
            datasetChanged = false;

            for (T item : items) {
                // Only controls shown in the previous pass get hideControl, with the center of
                // their cell.
                if (item.containsTag("tag:visibled")) {
                    int row = i / columns;
                    float cX = startX + (i % columns + 0.5f) * totalSizeX;
                    float cY = startY + (row + 0.5f) * totalSizeY;

                    adapter.hideControl(item, i, cX, cY, scrollDirection);
                    item.removeTag("tag:visibled");
                }
                ++i;
            }

            // the previously shown set becomes the old one, the spare set is shown next
            final ArrayList<T> tempItems = items;
            items = oldItems;
            oldItems = tempItems;

            final int size = adapter.getCount();
            i = 0;
            if (size > 0) {
                for (T item : items) {
                    // Stops at the first position past the data, so a short last page fills only
                    // its leading cells.
                    if (mIndex + i < size) {
                        final int row = i / columns;
                        final float cX = startX + (i % columns + 0.5f) * totalSizeX;
                        final float cY = startY + (row + 0.5f) * totalSizeY;

                        adapter.bindControl(item, mIndex + i, i);

                        item.setX(cX);
                        item.setY(cY);
                        item.setAlpha(1f);

                        adapter.showControl(item, i, cX, cY, scrollDirection);
                        // The tag marks this control for hideControl on the next change.
                        item.addTag("tag:visibled");
                    } else {
                        break;
                    }

                    ++i;
                }

            }
        }

    }

    /**
     * Cell size is recomputed only when the adapter changes or an invalidation is already pending.
     */
    public void setAdapter(AbstractPageMenuAdapter<T> adapter) {
        if (this.adapter != adapter) {
            datasetInvalidated = true;
        }
        this.adapter = adapter;
        if (datasetInvalidated) checkVisibility();
    }

    public void setAutoCellSize() {
        cellSizeManual = false;
        checkVisibility();
    }

    public void setCellSize(float x, float y) {
        cellSizeManual = true;
        applyCellSize(x, y);
    }

    /**
     * The same index does nothing; otherwise direction follows the move and the new page appears
     * on the next update.
     */
    public void setIndex(int i) {
        if (mIndex != i) {
            scrollDirection = i < mIndex ? -1 : 1;
            mIndex = i;
            notifyDataSetChanged();
        }
    }

    public void setItemPadding(float padding) {
        // Changes within 0.00001 are ignored, so they trigger no recompute; with a manual cell
        // size checkVisibility does nothing and padding only alters spacing.
        if (Math.abs(itemPadding - padding) > 0.00001f) {
            itemPadding = padding;
            checkVisibility();
        }
    }

    public void setSwipeListener(final TouchpadSwipeDetector.TouchpadSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }
}
